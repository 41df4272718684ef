// Stand-in for the host platform: the result list of a report and its row click listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;

public class ReportList extends Control {
    private final List<RowClickEventListener> listeners = new ArrayList<>();
    private List<Map<String, Object>> rows = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return listeners;
    }

    /** Called by the host with the rows of a query. */
    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public IReportListModel getReportModel() {
        return new IReportListModel() {
            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public Object getValue(int row, String key) {
                return rows.get(row - 1).get(key);
            }
        };
    }
}
