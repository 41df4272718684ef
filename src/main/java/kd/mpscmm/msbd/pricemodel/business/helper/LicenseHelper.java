/*
 * Decides whether a form of an application may open and returns a map with "isCancel" and
 * "cancelMessage" for the caller to act on. The path depends on the license mode type and the
 * product version read from LicenseServiceHelper. Mode 2 with version "1.0" checks the business
 * object license of plat_quotestrategy. Mode 3 runs the same object check for versions "2.0" to
 * "4.0", lets versions "1.0" to "4.0" through, and otherwise needs the user in group 401 plus the
 * sales or purchase app among the licensed modules. Any other mode opens without checks.
 */
package kd.mpscmm.msbd.pricemodel.business.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class LicenseHelper {
    private static final Log log = LogFactory.getLog(LicenseHelper.class);

    /**
     * 校验权限
     *
     * @param appId 应用id
     * @param formId 需校验的业务对象标识，可为空
     * @return 校验结论以及提醒信息
     */
    public static Map<String, Object> checkLicense(String appId, String formId) {
        // Every return path puts both keys, and cancelMessage is null whenever isCancel is false.
        Map<String, Object> result = new HashMap<String, Object>(8);
        // A null or empty appId skips every license call, so no mode or version is even read.
        if (StringUtils.isEmpty(appId)) {
            // 应用id为空，不做许可校验
            result.put("isCancel", Boolean.FALSE);
            result.put("cancelMessage", null);
            return result;
        }

        String version = LicenseServiceHelper.getProductVersion();
        //登录用户
        Long userId = UserServiceHelper.getCurrentUserId();
        log.info("userId:" + userId);
        //应用id转应用内码
        String appInnerId = AppMetadataCache.getAppInfo(appId).getId();
        log.info("appInnerId1:" + appInnerId);

        log.info("version:" + version);

        log.info("formId:" + formId);

        int productType = LicenseServiceHelper.getModeType();
        log.info("productType:" + productType);

        // Only this exact combination consults the object license here; when the user holds it,
        // mode 2 never enters the mode 3 block and reaches the final allow.
        if (productType == 2 && formId != null && "plat_quotestrategy".equals(formId) && "1.0".equals(version)) {
            LicenseCheckResult checkResult = LicenseServiceHelper.checkByAppAndBizObj(appInnerId, formId, userId);
            Boolean isUserInGroup = checkResult.getHasLicense();
            if (!isUserInGroup) {
                result.put("isCancel", Boolean.TRUE);
                result.put("cancelMessage", checkResult.getMsg());
                return result;
            }
        }

        if (productType == 3) {
            if (formId != null && "plat_quotestrategy".equals(formId) && (
                    "2.0".equals(version) || "3.0".equals(version) || "4.0".equals(version))) {
                LicenseCheckResult checkResult = LicenseServiceHelper.checkByAppAndBizObj(appInnerId, formId, userId);
                Boolean isUserInGroup = checkResult.getHasLicense();
                if (!isUserInGroup) {
                    result.put("isCancel", Boolean.TRUE);
                    result.put("cancelMessage", checkResult.getMsg());
                    return result;
                }
            }
            // Known versions stop here after the object check, so the group and module checks
            // below run only for other versions, a null version included; for example, mode 3 with
            // version "3.0" and any other formId opens at once.
            if ("1.0".equals(version) || "2.0".equals(version) || "3.0".equals(version) || "4.0".equals(version)) {
                result.put("isCancel", Boolean.FALSE);
                result.put("cancelMessage", null);
                return result;
            }
            //判断是否引入【财务+供应链+制造】分组
            //是否销售管理或者采购管理
            String AppName = "";

            // Normalizes the parameter locally: "pms" and "sm" become "sm", "pmp" and "pm" become
            // "pm", and each adds its app caption to the message; any other app gets null, so
            // later either module is enough and AppName stays empty.
            if ("pms".equals(appId) || "sm".equals(appId)) {
                appId = "sm";
                AppName = ResManager.loadKDString("销售管理应用许可，", "LicenseHelper_0", "mpscmm-msbd-pricemodel", new Object[0]);
            } else if ("pmp".equals(appId) || "pm".equals(appId)) {
                appId = "pm";
                AppName = ResManager.loadKDString("采购管理应用许可，", "LicenseHelper_1", "mpscmm-msbd-pricemodel", new Object[0]);
            } else {
                appId = null;
            }
            // These texts wrap AppName into the cancel message, as msg + AppName + msg1, so with
            // appId "sm" the app caption sits between the two texts.
            String msg = ResManager.loadKDString("没有财务+供应链+制造分组中", "LicenseHelper_3", "mpscmm-msbd-pricemodel", new Object[0]);
            String msg1 = ResManager.loadKDString("请联系管理员", "LicenseHelper_4", "mpscmm-msbd-pricemodel", new Object[0]);

            //分组不存在或者分组未包含对应许可均终止打开
            LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(userId, 401L);
            // A null group result cancels with the general license error instead of the group
            // message.
            if (checkResult == null) {
                result.put("isCancel", Boolean.TRUE);
                result.put("cancelMessage", ResManager.loadKDString("获取许可异常。", "LicenseHelper_2", "mpscmm-msbd-pricemodel", new Object[0]));
                return result;
            }
            StringBuilder logResult = new StringBuilder();
            logResult.append("checkResult:").append(checkResult.getHasLicense()).append("||");
            logResult.append(checkResult.getMsg() != null ? checkResult.getMsg() : "");
            log.info(logResult.toString());
            // Not being in the group cancels with the composed message even before the module set
            // is read.
            if (!checkResult.getHasLicense()) {
                result.put("isCancel", Boolean.TRUE);
                result.put("cancelMessage", msg + AppName + msg1);
                return result;
            }

            Set<String> appInnerIdSet = LicenseServiceHelper.getLicenseModules();
            log.info("appInnerIdSet:" + appInnerIdSet);
            // A null module set cancels with the general error; an empty set goes on and fails the
            // contains checks below.
            if (appInnerIdSet == null) {
                // 未获取到许可模块，终止打开
                result.put("isCancel", Boolean.TRUE);
                result.put("cancelMessage", ResManager.loadKDString("获取许可异常。", "LicenseHelper_2", "mpscmm-msbd-pricemodel", new Object[0]));
                return result;
            }

            // With no normalized app, the check fails only when neither the sm nor the pm inner id
            // is licensed.
            if (appId == null) {
                String smId = AppMetadataCache.getAppInfo("sm").getId();
                String pmId = AppMetadataCache.getAppInfo("pm").getId();
                if (!appInnerIdSet.contains(smId) && !appInnerIdSet.contains(pmId)) {
                    // 不包含 采购管理以及销售管理 应用，终止打开
                    result.put("isCancel", Boolean.TRUE);
                    result.put("cancelMessage", msg + AppName + msg1);
                    return result;
                }
            } else {
                // For "sm" or "pm", that app's own inner id must be in the licensed set.
                appInnerId = AppMetadataCache.getAppInfo(appId).getId();
                log.info("appInnerId2:" + appInnerId);
                if (!appInnerIdSet.contains(appInnerId)) {
                    // 不包含所需应用，终止打开
                    result.put("isCancel", Boolean.TRUE);
                    result.put("cancelMessage", msg + AppName + msg1);
                    return result;
                }
            }
        }
        // Reached by modes other than 3, by mode 2 after the object check passes, and by mode 3
        // once every check passes.
        result.put("isCancel", Boolean.FALSE);
        result.put("cancelMessage", null);
        return result;
    }
}
