// Stand-in for the host platform: base of report form plug-ins: query check, after query, the current query.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormView;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }

    public ReportQueryParam getQueryParam() {
        return ((FormView) getView()).getQueryParam();
    }
}
