/*
 * Gates opening of the quote strategy list on a license check and then runs a quote strategy
 * upgrade step. preOpenForm resolves the app of the list's bill entity and asks LicenseHelper
 * whether opening must be cancelled, passing an extra form id only for certain product versions.
 * The upgrade call follows the check in every case.
 */
package kd.mpscmm.msbd.pricemodel.formplugin.quote;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.LicenseHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.quote.UpgradeQuoteSchemeHelper;

public class QuoteStrategyListPlugin extends AbstractListPlugin {
    private static final Log log = LogFactory.getLog(QuoteStrategyListPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        if (e.getFormShowParameter() != null) {
            //权限校验
            String formId = ((ListShowParameter)e.getSource()).getBillFormId();
            //isv处理
            String formIdParam = null;
            // The app id used for the license check comes from the bill entity's metadata, not
            // from the list form.
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
            String version = LicenseServiceHelper.getProductVersion();
            String appID = mainEntityType.getAppId();
            // For product versions "1.0" through "4.0", both the sm_ and pm_ quote strategy forms
            // are checked under the shared plat_quotestrategy id. Any other version or form leaves
            // the parameter null.
            if (("1.0".equals(version) || "2.0".equals(version) || "3.0".equals(version) || "4.0".equals(version)) && ("sm_quotestrategy".equals(formId) || "pm_quotestrategy".equals(formId))) {
                formIdParam = "plat_quotestrategy";
            }
            Map<String,Object> result = LicenseHelper.checkLicense(appID, formIdParam);
            // Only a Boolean TRUE under "isCancel" stops the form. A missing or non-Boolean value
            // lets it open.
            if (Boolean.TRUE.equals(result.get("isCancel"))) {
                e.setCancelMessage((String)result.get("cancelMessage"));
                e.setCancel(true);
            }
        }
        // Runs even when opening was cancelled or the show parameter is null.
        UpgradeQuoteSchemeHelper.updateQuoteStrategy();
    }
}
