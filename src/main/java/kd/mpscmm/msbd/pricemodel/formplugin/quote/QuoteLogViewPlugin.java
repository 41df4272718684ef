/*
 * Drives a report form that summarises price-lookup logs and shows the detail of one log entry.
 * When the report opens from a service bill, beforeBindData loads that bill and fills in read-only
 * filter values; otherwise it fills in a permitted organization and a default seven-day date
 * range. The F7 pickers, the property-change handler and verifyQuery all depend on a chosen
 * organization and validate the chosen bill types against active price-lookup schemes. After each
 * query, and on each row click, showLogDetails loads the selected log record and renders its
 * markdown text in a panel that stays hidden for exception logs.
 */
package kd.mpscmm.msbd.pricemodel.formplugin.quote;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.PropertyChangeHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.quote.QuoteHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.quote.QuoteLogHelper;
import kd.mpscmm.msbd.pricemodel.common.enums.quote.LogTypeEnum;

/**
 * @description 取价日志汇总查询表单插件
 */
public class QuoteLogViewPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, RowClickEventListener {

    /**
     * Filter keys that, when the form opens from a service bill, are copied one by one into
     * matching display fields whose key is the same name plus EXTRA.
     */
    private static String[] PRICEPROCESSFIELDS = new String[]{
            "quotebillfield",//取价单据(服务单据)
            "quoteorgfield",//取价组织
            "materialfield",//物料
            "calfactorfield",//计价因素
            "calstrategyfield",//计价策略
            "quotebillidfield",//服务单据ID
            "quotebillentryidfield",//服务单据分录ID
            "quotebillnofield",//服务单据号
            "quotedatefield_startdate",//取价日期从
            "quotedatefield_enddate",//取价日期至
            "quotestarttimefield_start",//取价开始时间从
            "quotestarttimefield_end"//取价开始时间至
    };

    /**
     * Bill types that are exempt from the active-scheme check in propertyChanged and verifyQuery;
     * any other selected type must have a scheme or it is rejected.
     */
    private static Set<String> QUOTEBILLTYPES = new HashSet<String>() {{
        add("sm_salorder");
        add("pm_purorderbill");
        add("pm_om_purorderbill");
        add("pm_transferbill");
        add("im_purinbill");
        add("im_saloutbill");
        add("pm_purapplybill");
        add("sm_quotationbill");
    }};

    /**
     * Suffix appended to each PRICEPROCESSFIELDS key to get its read-only display twin, e.g.
     * "materialfield" becomes "materialfieldx".
     */
    private static String EXTRA = "x";

    @Override
    public void registerListener(EventObject e) {
        // Hooks this plugin into the organization, bill-type and material pickers so
        // beforeF7Select can restrict or cancel them, and into the report grid so row clicks reach
        // entryRowClick.
        super.registerListener(e);
        BasedataEdit orgField = (BasedataEdit) getView().getControl("quoteorgfield");
        orgField.addBeforeF7SelectListener(this);
        BasedataEdit quoteBillField = (BasedataEdit) getView().getControl("quotebillfield");
        quoteBillField.addBeforeF7SelectListener(this);
        BasedataEdit materialField = (BasedataEdit) getView().getControl("materialfield");
        materialField.addBeforeF7SelectListener(this);

        ReportList reportList = (ReportList) getView().getControl("reportlistap");
        reportList.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        IDataModel model = this.getModel();


        // Set to true only when a service bill is found; it decides whether the default
        // organization and dates are filled in below.
        boolean isFromPriceProcess = false;
        // 取参数
        ReportQueryParam reportQueryParam = ((ReportShowParameter) this.getView().getFormShowParameter()).getReportQueryParam();
        if (reportQueryParam != null && reportQueryParam.getFilter() != null) {
            // 取过滤条件
            FilterInfo filterInfo = reportQueryParam.getFilter();
            // 取参数 服务单据ID
            Long billID = filterInfo.getLong("quotebillidfield");
            // A zero id is treated the same as no id, so no bill lookup is attempted.
            if (billID != null && !Long.valueOf("0").equals(billID)) {

                // 取参数 服务单据
                String quoteBillType = filterInfo.getDynamicObject("quotebillfield").getString("id");
                // 取单据对应的头实体类
                MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteBillType);
                // Ordinary bills keep their number in "billno", while basedata entities use
                // "number"; choosing wrongly would make the load below select a missing field.
                String billNoField = "billno";
                if (headType instanceof BasedataEntityType) {
                    billNoField = "number";
                }
                // 取业务日期字段
                String bizDateField = QuoteLogHelper.getBizDateField(headType);
                StringBuilder sql = new StringBuilder();
                // Builds a two-field select list such as "billno,<bizdate field>" so only the
                // number and business date are loaded.
                String selectFields = sql.append(billNoField).append(",").append(bizDateField).toString();
                // 根据参数查找单据，填充过滤条件中的【服务单据编号】及日期
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(billID, quoteBillType, selectFields);
                // If the bill no longer exists, isFromPriceProcess stays false and the form falls
                // through to the normal default filling below.
                if (bill != null) {
                    model.setValue("quotebillnofield", bill.getString(billNoField));
                    model.setValue("quotedatefield_startdate", bill.getDate(bizDateField));
                    // Start and end are both set to the bill's business date, so the range covers
                    // exactly that one day.
                    model.setValue("quotedatefield_enddate", bill.getDate(bizDateField));
                    // 隐藏原单据取价过滤条件
                    this.getView().setVisible(false, "reportfilterap");
                    // 显示从服务单据带入的过滤条件字段，且不可编辑
                    this.getView().setEnable(false, "displayfield");
                    // The display panel is disabled before it is made visible, so the copied
                    // values are shown but cannot be edited.
                    this.getView().setVisible(true, "displayfield");
                    // 标记
                    isFromPriceProcess = true;
                    // 将过滤条件值复制到带后缀的显示字段中

                    for (String field : PRICEPROCESSFIELDS) {
                        // Runs after the bill number and dates have been set above, so those
                        // values are also copied into their display twins.
                        this.getModel().setValue("".concat(field).concat(EXTRA), this.getModel().getValue(field));
                    }
                }
            }
        }

        // 带出的字段不从取价跳转或未解析到业务单据进来的自己填充
        if (isFromPriceProcess == false) {
            // Only the form id is needed here; it scopes the permission lookup in
            // getHasPermissionOrg.
            String formId = this.getView().getFormShowParameter().getFormId();
            // An organization that is already present, for example one passed in by the caller, is
            // never overwritten.
            if (model.getValue("quoteorgfield") == null) {
                // 取有权限的组织
                HasPermOrgResult hasPermOrgResult = this.getHasPermissionOrg(formId, this.getView().getFormShowParameter().getAppId());
                if (!hasPermOrgResult.hasAllOrgPerm()) {
                    List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
                    // If the user has no permitted organizations at all, the field stays empty and
                    // verifyQuery will later block the query.
                    if (orgList != null && orgList.size() > 0) {
                        // 检查当前登录人组织集合中是否包含在全部组织集合中,如果是则带入当前登录人组织
                        Long orgId = RequestContext.get().getOrgId();
                        // The login organization is preferred; otherwise the first permitted
                        // organization in the returned list is used.
                        if (orgList.contains(orgId)) {
                            model.setValue("quoteorgfield", orgId);
                        } else {
                            model.setValue("quoteorgfield", orgList.get(0));
                        }
                    }
                } else {
                    // 当前登录人拥有所有组织的权限，带入当前登录人组织
                    Long orgId = RequestContext.get().getOrgId();
                    // With permission on every organization, the login organization is used
                    // without checking it against any list.
                    model.setValue("quoteorgfield", orgId);
                }
            }

            // Server date, not the client clock, anchors both date defaults.
            Date today = TimeServiceHelper.today();
            // 初始化取价日期从、至
            if (model.getValue("quotedatefield_startdate") == null) {
                // 取价日期从默认为当前日期前一周
                // today -> date
                Instant instant = today.toInstant();
                // Converting through the system zone to a LocalDate drops the time of day before
                // subtracting; for example, if today is the 10th, the start becomes the 3rd.
                ZoneId zone = ZoneId.systemDefault();
                LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zone);
                LocalDate date = localDateTime.toLocalDate().minusDays(7);
                // 设置到参数中
                model.setValue("quotedatefield_startdate", java.sql.Date.valueOf(date));
            }
            // The start and end dates are defaulted independently, so a caller-supplied end date
            // is kept even when the start is filled in.
            if (model.getValue("quotedatefield_enddate") == null) {
                // 取价日期至默认为当前日期
                model.setValue("quotedatefield_enddate", today);
            }
            // 隐藏从服务单据带入的过滤条件字段
            this.getView().setVisible(false, "displayfield");
        }
        // The detail panel starts hidden on both paths; it appears only once showLogDetails finds
        // a non-exception log.
        this.getView().setVisible(false, "logdetails_flex");
    }

    @Override
    public void afterBindData(EventObject e) {
        // Adds no behaviour of its own and only passes the event to the base class.
        super.afterBindData(e);
    }

    /**
     * Called before each registered picker opens; fieldKey selects how the list is filtered, or
     * whether the picker is cancelled.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        // Uses the same form id as beforeBindData, so the organization picker offers the same
        // permitted organizations as the default fill.
        String formID = this.getView().getFormShowParameter().getFormId();
        switch (fieldKey) {
            case "quoteorgfield":
                // 取价组织
                HasPermOrgResult hasPermOrgResult = this.getHasPermissionOrg(formID, this.getView().getFormShowParameter().getAppId());
                // Users with permission on all organizations get an unfiltered list.
                if (!hasPermOrgResult.hasAllOrgPerm()) {
                    List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
                    if (orgList != null && orgList.size() > 0) {
                        showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
                    } else {
                        // An always-false filter makes the picker list empty when the user has no
                        // permitted organizations, rather than showing them all.
                        showParameter.getListFilterParameter().setFilter(QFilter.of("1!=1"));
                    }
                }
                break;
            case "quotebillfield":
                DynamicObject quoteOrgField = (DynamicObject) this.getModel().getValue("quoteorgfield");
                // The bill-type picker needs an organization first; without one, the picker is
                // cancelled and a tip is shown.
                if (quoteOrgField == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择取价组织。", "QuoteLogViewPlugin_0", "mpscmm-msbd-pricemodel"));
                    e.setCancel(true);
                } else {
                    QuoteHelper.registerQuoteBill(e, null, true);
                }
                break;
            case "materialfield":
                // 物料
                DynamicObject quoteOrg = (DynamicObject) this.getModel().getValue("quoteorgfield");
                if (quoteOrg == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择取价组织。", "QuoteLogViewPlugin_0", "mpscmm-msbd-pricemodel"));
                    e.setCancel(true);
                } else {
                    // Restricts materials to those visible to the chosen organization through the
                    // basedata filter for "bd_material".
                    QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("bd_material", Long.valueOf(quoteOrg.getPkValue().toString()));
                    showParameter.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
                    // Passes the organization id as "useOrg" and switches off the approved-only
                    // display for the material list.
                    showParameter.setCustomParam("useOrg", quoteOrg.getPkValue().toString());
                    showParameter.setShowApproved(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
        // Only the bill-type picker's result is handled here; a null return, such as a picker
        // closed without confirming, leaves the field unchanged.
        if ("quotebillfield".equalsIgnoreCase(actionId) && returnData != null) { // 过滤界面取价单据
            if (returnData.size() == 0) { // 如果什么也没选择(如不筛选)，直接清空
                this.getModel().setValue("quotebillfield", null);
            } else { // 反之，设置选中值
                Object[] objects = new Object[returnData.size()];
                for (int i = 0; i < returnData.size(); i++) {
                    // Collects the number of each selected row and assigns the whole array to the
                    // multi-valued bill-type field.
                    objects[i] = returnData.get(i).getNumber();
                }
                this.getModel().setValue("quotebillfield", objects);
            }
        }
    }

    /**
     * Runs before each query and returns false after showing a tip for the first failed check; the
     * order is organization, bill types, the date range, the start-time order, and then scheme
     * support.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        // 过滤条件
        FilterInfo filter = queryParam.getFilter();
        // 取价组织
        DynamicObject org = filter.getDynamicObject("quoteorgfield");
        if (org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择取价组织。", "QuoteLogViewPlugin_0", "mpscmm-msbd-pricemodel"));
            return false;
        }
        // 取价单据
        DynamicObjectCollection quoteBills = filter.getDynamicObjectCollection("quotebillfield");
        if (quoteBills == null || quoteBills.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择取价单据。", "QuoteLogViewPlugin_1", "mpscmm-msbd-pricemodel"));
            return false;
        } else {
            // 没有对应实体表的取价单据不允许与其他单据一起多选查询
            for (DynamicObject quoteBill : quoteBills) {
                String quoteBillType = (String) quoteBill.getPkValue();
                // 取单据对应的头实体类
                MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteBillType);
                // A bill type whose entity has no table alias may be queried on its own, but not
                // together with other types.
                if (StringUtils.isEmpty(headType.getAlias()) && quoteBills.size() > 1) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("【%s】没有对应的实体表或其是动态表单，请单独进行查询。", "QuoteLogViewPlugin_2", "mpscmm-msbd-pricemodel"), headType.getDisplayName().getLocaleValue()));
                    return false;
                }
            }
        }

        // 取价日期
        Date quoteBillDateStart = filter.getDate("quotedatefield_startdate");
        Date quoteBillDateEnd = filter.getDate("quotedatefield_enddate");
        // 取价开始时间
        Date quoteStartTimeStart = filter.getDate("quotestarttimefield_start");
        Date quoteStartTimeEnd = filter.getDate("quotestarttimefield_end");
        // Both date ends are required; the start-time range is compared only when both of its ends
        // are given, so a half-open time filter passes.
        if (quoteBillDateStart != null && quoteBillDateEnd != null) {
            if (!(quoteStartTimeStart == null || quoteStartTimeEnd == null)) {
                if (quoteStartTimeStart.after(quoteStartTimeEnd)) {
                    this.getView().showTipNotification(ResManager.loadKDString("【取价开始时间从】不能晚于【取价开始时间至】。", "QuoteLogViewPlugin_4", "mpscmm-msbd-pricemodel"));
                    return false;
                }
            }
            // 校验所查询单据类型是否不支持取价或所查询取价单据是否发生过取价
            DynamicObjectCollection quoteBillTypes = filter.getDynamicObjectCollection("quotebillfield");
            if (quoteBillTypes != null) {
                List<String> quoteBillTypeIDs = new ArrayList<>(quoteBillTypes.size());
                for (DynamicObject quoteBillType : quoteBillTypes) {
                    String quoteBillTypeID = (String) quoteBillType.getPkValue();
                    // Exempt types are skipped, so only the remaining types are checked for an
                    // active scheme.
                    if (!QUOTEBILLTYPES.contains(quoteBillTypeID)) {
                        quoteBillTypeIDs.add(quoteBillTypeID);
                    }
                }
                // Any remaining type that does not appear in this list causes the query to be
                // rejected.
                List<String> quoteBillTypeExists = this.getActiveSchemeIdByQuoteType(quoteBillTypeIDs);
                // 判断单据类型是否有已审核且可用的取价方案
                for (String quoteBillTypeID : quoteBillTypeIDs) {
                    if (!quoteBillTypeExists.contains(quoteBillTypeID)) {
                        MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteBillTypeID);
                        String infoMsg = String.format(ResManager.loadKDString("不支持%1$s取价日志查询或者当前取价组织从未发生过%2$s取价。", "QuoteLogViewPlugin_6", "mpscmm-msbd-pricemodel"), headType.getDisplayName().getLocaleValue(), headType.getDisplayName().getLocaleValue());
                        this.getView().showTipNotification(infoMsg);
                        return false;
                    }
                }
            }
            // Clears any earlier "alert" so that afterQuery shows only an alert set after this
            // check passes.
            this.getQueryParam().getCustomParam().remove("alert");
            return true;
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择取价单据日期范围。", "QuoteLogViewPlugin_3", "mpscmm-msbd-pricemodel"));
            return false;
        }
    }

    /**
     * When the organization changes, dependent fields are cleared; a bill-type selection is
     * rejected when it contains an unsupported type.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        // 检查当前字段是否停止处理
        if (PropertyChangeHelper.isStopChange(getPageCache())) {
            return;
        }
        // 属性名称
        String key = e.getProperty().getName();
        switch (key) {
            case "quoteorgfield":
                Object newValue = e.getChangeSet()[0].getNewValue();
                Object oldValue = e.getChangeSet()[0].getOldValue();
                // Dependent fields are cleared only when the organization is removed or changed to
                // a different id; setting it from empty to a value keeps them.
                if ((newValue == null && oldValue != null) ||
                        (newValue != null && oldValue != null && !((DynamicObject) newValue).getPkValue().equals(((DynamicObject) oldValue).getPkValue()))
                ) {
                    // 如果取价组织切换，考虑到后继单据类型及物料选不了，则先清空当前值
                    this.getModel().setValue("quotebillfield", null);
                    this.getModel().setValue("materialfield", null);
                    this.getModel().setValue("quotebillnofield", null);
                }
                break;
            case "quotebillfield":
                Object newBillTypes = e.getChangeSet()[0].getNewValue();
                // Clearing the bill-type field skips validation entirely.
                if (newBillTypes != null) {
                    Object oldBillTypes = e.getChangeSet()[0].getOldValue();
                    MulBasedataDynamicObjectCollection coll = (MulBasedataDynamicObjectCollection) newBillTypes;
                    List<String> quoteBillTypes = new ArrayList<>(coll.size());
                    coll.forEach(s -> {
                        // "fbasedataid_id" holds the referenced bill-type id in each row of the
                        // multi-basedata collection.
                        if (!QUOTEBILLTYPES.contains(s.getString("fbasedataid_id"))) {
                            quoteBillTypes.add(s.getString("fbasedataid_id"));
                        }
                    });
                    // 查询有已审核且可用取价方案的单据类型
                    List<String> quoteBillTypeExists = this.getActiveSchemeIdByQuoteType(quoteBillTypes);
                    // 对操作后的单据类型进行判断，发现有没在找到的类型，不允许，且交换成原始值
                    for (String quoteBillType : quoteBillTypes) {
                        if (!quoteBillTypeExists.contains(quoteBillType)) {
                            // 该单据类型找不到，则报错提示
                            MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteBillType);
                            String infoMsg = String.format(ResManager.loadKDString("不支持%1$s取价日志查询或者当前取价组织从未发生过%2$s取价。", "QuoteLogViewPlugin_6", "mpscmm-msbd-pricemodel"), headType.getDisplayName().getLocaleValue(), headType.getDisplayName().getLocaleValue());
                            this.getView().showTipNotification(infoMsg);
                            // 设置当前字段不触发事件，然后设置字段值，再恢复触发事件
                            PropertyChangeHelper.stopChange(getPageCache());
                            // The field is restored to its previous selection while change events
                            // are suppressed, and events are released right afterwards.
                            this.getModel().setValue("quotebillfield", oldBillTypes);
                            PropertyChangeHelper.release(getPageCache());
                            // Leaves the loop after the first unsupported type, so one tip is
                            // shown and the field is restored only once.
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 列表行点击事件
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Row numbers are compared against 1 as the first data row, matching afterQuery, which
        // opens row 1 by default.
        int row = evt.getRow();
        // 排除点击标题栏的情况
        if (row > 0) {
            ReportList reportList = (ReportList) evt.getSource();
            this.showLogDetails(reportList.getReportModel(), row);
        }
    }

    /**
     * 根据选中行展示日志详情，此逻辑同时也用于查询后的默认展示
     */
    private void showLogDetails(IReportListModel reportModel, int row) {
        // 取价日志ID
        Long quoteLogID = (Long) reportModel.getValue(row, "id");
        QFilter idFilter = new QFilter("id", "=", quoteLogID);
        String selectors = String.join(",",
            Arrays.asList(
                "logjson_tag",
                "logtype",
                "logresult")
        );
        // 根据日志ID加载日志对象
        DynamicObject quoteLog = BusinessDataServiceHelper.loadSingle(
                "plat_quotelog", selectors, new QFilter[]{idFilter}
        );
        // A null result means the log row shown in the report has since been removed, so a tip is
        // shown and the panel is hidden.
        if (quoteLog != null) {
            // 日志类型
            if (LogTypeEnum.EXCEPTION.getValue().equals(quoteLog.getString("logtype"))) {
                // 失败隐藏详情
                this.getView().setVisible(false, "logdetails_flex");
            } else {
                // 显示详情
                this.getView().setVisible(true, "logdetails_flex");
                // 日志
                String logMarkdown = quoteLog.getString("logjson_tag");
                Markdown md = (Markdown) this.getView().getControl("logdetails");
                // An empty or null log text clears the markdown control, so text from a previously
                // shown row does not remain.
                if (StringUtils.isNotEmpty(logMarkdown)) {
                    md.setText(logMarkdown);
                } else {
                    md.setText("");
                }
            }
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("当前选中的取价日志记录已经被删除，请重新查询。", "QuoteLogViewPlugin_5", "mpscmm-msbd-pricemodel"));
            this.getView().setVisible(false, "logdetails_flex");
        }
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // Hides details from any earlier query before the result below decides whether to show the
        // first row.
        this.getView().setVisible(false, "logdetails_flex");

        ReportList reportList = (ReportList) this.getControl("reportlistap");
        IReportListModel reportModel = reportList.getReportModel();

        // The strategy and scheme-group columns are shown only when the query was filtered by a
        // pricing strategy.
        if (queryParam.getFilter() != null && queryParam.getFilter().getDynamicObject("calstrategyfield") != null) {
            this.getView().setVisible(true, "calstrategy", "quoteschemegroup");
        } else {
            this.getView().setVisible(false, "calstrategy", "quoteschemegroup");
        }

        // 如果有提示，弹出
        if (this.getQueryParam().getCustomParam().get("alert") != null) {
            this.getView().showTipNotification((String) this.getQueryParam().getCustomParam().get("alert"));
        }
        // When the query returns rows, the first row's details are shown without waiting for a
        // click.
        if (reportModel.getRowCount() > 0) {
            this.showLogDetails(reportModel, 1);
        }
    }

    /**
     * 加载有权限的组织id
     */
    private HasPermOrgResult getHasPermissionOrg(String formID, String appID) {
        // 取当前用户（取操作人）
        long userID = Long.parseLong(RequestContext.get().getUserId());
        // 调权限接口，取允许使用的组织范围
        return PermissionServiceHelper.getAllPermOrgs(userID, "15", appID, formID, "47150e89000000ac");
    }

    /**
     * 根据单据类型ID获取有已审核且可用取价方案的单据类型
     */
    private List<String> getActiveSchemeIdByQuoteType(List<String> quoteBillTypeIDs) {
        // 取价单据
        QFilter quoteBillTypeFilter = new QFilter("quoteentity", "in", quoteBillTypeIDs);
        // 数据状态=审核
        QFilter schemeStatusFilter = new QFilter("status", "=", "C");
        // 可用=是
        QFilter schemeEnableFilter = new QFilter("enable", "=", "1");
        // Only the quote entity is selected; schemes without one are skipped, and a type with
        // several matching schemes appears more than once.
        DynamicObject[] schemes = BusinessDataServiceHelper.load("plat_quotescheme", "quoteentity",
                new QFilter[]{quoteBillTypeFilter, schemeStatusFilter, schemeEnableFilter});
        // 已有方案的单据类型名字标记
        List<String> quoteBillTypeExists = new ArrayList<>();
        for (DynamicObject scheme : schemes) {
            DynamicObject quoteEntity = scheme.getDynamicObject("quoteentity");
            if (quoteEntity != null) {
                quoteBillTypeExists.add(quoteEntity.getString("number"));
            }
        }
        return quoteBillTypeExists;
    }

}
