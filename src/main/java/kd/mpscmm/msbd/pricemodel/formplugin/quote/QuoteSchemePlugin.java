/*
 * Drives the editing form of a pricing scheme that maps fields of a price-source bill onto fields
 * of a quoting bill. Clicking a field control builds a property tree of the chosen bill, trims it
 * and opens it in a modal selection form. closedCallBack hands the picked field to
 * setCallBackResult, which expands it to its full entry path and writes caption and key into the
 * current row of the condition-mapping, result-mapping or sort entry. A change of either bill is
 * first checked for references, then confirmed before dependent values are cleared; the old bill
 * number waits in the page cache so a No answer can restore it. The source filter grid is rebuilt
 * from the source bill, filled from the stored condition on binding, and written back to
 * quotesourceconditon on save or submit.
 */
package kd.mpscmm.msbd.pricemodel.formplugin.quote;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.pricemodel.business.helper.DataSetHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.PriceHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.PropertyChangeHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.advanceprice.AdvancedPricingHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.quote.QuoteExtHelper;
import kd.mpscmm.msbd.pricemodel.business.pojo.quote.QuoteSchemeInfo;
import kd.mpscmm.msbd.pricemodel.common.enums.OperatorEnum;

/**
 * @Description 取价方案
 */
public class QuoteSchemePlugin extends AbstractBasePlugIn {
    private final static Log log = LogFactory.getLog(QuoteSchemePlugin.class);
    /**
     * Form id of the modal field-selection form opened by showSrcFieldForm; its tree is passed as
     * JSON under the SOURCETREENODES custom parameter.
     */
    private static final String FORMID_SELECTFIELD = "botp_selectfield";
    private static final String SOURCETREENODES = "treenodes";
    private static final String CALLBACK_SORTFIELD = "sortfieldcallback";
    /**
     * Callback id of the confirmation shown when the price-source bill changes; confirmCallBack
     * switches on it to clear or restore.
     */
    private static final String CHANGESOURCEBILL = "changesourcebill";
    /**
     * Callback id of the confirmation shown when the quoting bill changes; confirmCallBack
     * switches on it to clear or restore.
     */
    private static final String CHANGEQUOTEBILL = "changequotebill";

    /**
     * Each key registered here is dispatched in click, and the two toolbars in itemClick; a
     * control left out of this list never reaches those handlers.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("sourcesignname");// 来源字段树过滤
        this.addClickListeners("quotesignname");// 取价字段树过滤
        this.addClickListeners("sourcesignnamer");// 价格来源字段树过滤
        this.addClickListeners("quotesignnamer");// 取价结果字段树过滤
        this.addClickListeners("sortsignname");
        this.addClickListeners("sourcesetting");

        this.addItemClickListeners("advcontoolbarap");
        this.addItemClickListeners("advcontoolbarap1");
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The grid columns are set from the source bill first, so the stored condition bound next
        // is shown against that bill's fields.
        sourceBillChanged("pricesourceentity", "filtergridap");
        bindUnParseCols("quotesourceconditon", "filtergridap");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Matching is switched on every time the form binds, so each session starts with the
        // narrowed field trees.
        getModel().setValue("enablematch", true);
        // The dirty flag is reset afterwards, so opening a scheme alone does not count as a
        // modification.
        getModel().setDataChanged(false);

        ComboEdit orderEdit = (ComboEdit) getControl("order");
        orderEdit.setMustInput(true);

        // The mandatory state of the source field caption is decided once here and again whenever
        // expandparam really changes.
        setPriceSourceMust();

        getView().setEnable(false,"use"); //启用默认不可编辑
        // A preset scheme also has its unaudit toolbar button disabled.
        if(Boolean.TRUE.equals(getModel().getValue("ispreset"))){
            getView().setEnable(Boolean.FALSE,"bar_unaudit");
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A new scheme defaults its org to the org of the current request context.
        super.afterCreateNewData(e);
        // 默认设置创建组织
        getModel().setValue("org", RequestContext.get().getOrgId());

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The control key picks the action; each modal form opened here later reports back through
        // closedCallBack, with this same key as its action id.
        Control control = (Control) evt.getSource();
        if ("sourcesignname".equalsIgnoreCase(control.getKey()))
            showBillTree("pricesourceentity", "sourcesignname");// 来源字段树 过滤

        if ("quotesignname".equalsIgnoreCase(control.getKey()))
            showBillTree("quoteentity", "quotesignname");// 取价字段树 过滤

        if ("sourcesignnamer".equalsIgnoreCase(control.getKey()))
            showBillTree("pricesourceentity", "sourcesignnamer");// 价格来源字段树 过滤

        if ("quotesignnamer".equalsIgnoreCase(control.getKey()))
            showBillTree("quoteentity", "quotesignnamer");// 方案取价结果字段树 过滤

        if ("sortsignname".equalsIgnoreCase(control.getKey()))
            showSortBillTree();// 价格来源字段排序树过滤

        // Unlike the field keys above, this key is compared case-sensitively.
        if ("sourcesetting".equals(control.getKey())) {
            showCondition();
        }

    }

    /**
     * 工具栏按钮点击事件
     * 
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // btnautomatchfield fills blank quote fields in the condition-mapping entry, and automatch
        // does the same in the result-mapping entry; both match fields by identical key.
        if ("btnautomatchfield".equals(itemKey)) {
            autoMatchFields("entryentity", "sourcesign", "quotesign", "quotesignname");
        }
        if ("automatch".equals(itemKey)) {
            autoMatchFields("entryresult", "sourcesignr", "quotesignr", "quotesignnamer");
        }
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs event) {
        super.beforePropertyChanged(event);
        // The modified state before a match toggle, which the toggle keeps.
        if ("enablematch".equals(event.getProperty().getName())) {
            getPageCache().put("enablematchDataChanged", String.valueOf(getModel().getDataChanged()));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        // While checkRef has raised the stop flag around its own revert, the change event of that
        // revert returns here without prompting or clearing anything.
        if(PropertyChangeHelper.isStopChange(getPageCache())){
            return;
        }
        String key = event.getProperty().getName();
        // Only the first entry of the change set is read; its row index is the entry row used by
        // the row-level cases below.
        Object newValue = event.getChangeSet()[0].getNewValue();
        Object oldValue = event.getChangeSet()[0].getOldValue();
        int row = event.getChangeSet()[0].getRowIndex();
        switch (key) {
            // checkRef returns true when the saved scheme is referenced, after it has already put
            // the old bill back; otherwise an existing old bill is cached by number and a
            // confirmation is asked, while a first choice from empty rebuilds the filter grid at
            // once because nothing depends on it yet.
            case "pricesourceentity":
                DynamicObject oldSourceBill = (DynamicObject) oldValue;
                if (!checkRef(key, oldSourceBill)) {
                    if (oldValue != null) {
                        getPageCache().put("pricesourceentityOldValue", oldSourceBill.get("number").toString());
                        confirmSourceChange();
                    } else {
                        sourceBillChanged("pricesourceentity", "filtergridap");
                        bindUnParseCols("quotesourceconditon", "filtergridap");
                    }
                }
                break;
            // Unlike the source case, checkRef runs only when an old quote bill existed, and
            // choosing one from empty needs no rebuild because no grid depends on the quoting
            // bill.
            case "quoteentity":
                DynamicObject oldQuoteBill = (DynamicObject) oldValue;
                if (oldValue != null) {
                    if (!checkRef(key, oldQuoteBill)) {
                        getPageCache().put("priceQuoteOldValue", oldQuoteBill.get("number").toString());
                        confirmQuoteChange();
                    }
                }
                break;
            case "sourcesignname":
                // Clearing the caption text also clears the hidden field key in the same row, so
                // the two never disagree; the sibling caption cases below follow the same rule.
                if (newValue != null && StringUtils.isEmpty(newValue.toString())) {
                    getModel().setValue("sourcesign",null,row);
                }
                break;
            case "quotesignnamer":
                if (newValue != null && StringUtils.isEmpty(newValue.toString())) {
                    getModel().setValue("quotesignr",null,row);
                }
                break;
            case "sourcesignnamer":
                if (newValue != null && StringUtils.isEmpty(newValue.toString())) {
                    getModel().setValue("sourcesignr",null,row);
                }
                break;
			// Switching a condition row to the configured match keeps only fields the
			// configured-mode tree would offer: on the quote side a base-data field of
			// bd_configuredcode, while any other quote field is cleared with its caption.
			case "matchflag":
				if (newValue != null && OperatorEnum.CONFIGURED.getValue().equals(newValue)) {
					DynamicObject entryInfo = getModel().getEntryEntity("entryentity").get(row);
					String quoteSign = entryInfo.getString("quotesign");
					// 判断取价单据字段是否为基础资料
					DynamicObject bill = (DynamicObject)getModel().getValue("quoteentity");
					if (bill != null) {
						String number = bill.getString("number");
						MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(number);
						if (StringUtils.isNotEmpty(quoteSign)) {
							IDataEntityProperty currentProp =
								DataSetHelper.findPropertys(dataEntityType, quoteSign);
							if (currentProp instanceof BasedataProp) {
								if (!"bd_configuredcode"
									.equals(((BasedataProp)currentProp).getBaseEntityId())) {
									getModel().setValue("quotesign",null,row);
									getModel().setValue("quotesignname",null,row);
								}
							}
							else {
								getModel().setValue("quotesign",null,row);
								getModel().setValue("quotesignname",null,row);
							}
						}
					}
					// On the source side the field is kept when it is base data of
					// pdm_featuredefinition or a text field whose parent is not
					// pdm_featuredefinition; the empty branch below is that keep case, and every
					// other property, including one not found, is cleared.
					String sourceSign = entryInfo.getString("sourcesign");
					// 判断价格来源单据字段是否为可配置属性
					DynamicObject sourcebill = (DynamicObject)getModel().getValue("pricesourceentity");
					if (sourcebill != null) {
						String number = sourcebill.getString("number");
						MainEntityType sourceEntityType = MetadataServiceHelper.getDataEntityType(number);
						if (StringUtils.isNotEmpty(sourceSign)) {
							IDataEntityProperty currentProp =
								DataSetHelper.findPropertys(sourceEntityType, sourceSign);
							if (currentProp instanceof BasedataProp) {
								if (!"pdm_featuredefinition"
									.equals(((BasedataProp)currentProp).getBaseEntityId())) {
									getModel().setValue("sourcesign",null,row);
									getModel().setValue("sourcesignname",null,row);
								}
							}
							else if (currentProp instanceof TextProp
								&& !"pdm_featuredefinition".equals(currentProp.getParent().getName())) {
							}
							else {
								getModel().setValue("sourcesign",null,row);
								getModel().setValue("sourcesignname",null,row);
							}
						}
					}
				}
				break;
            case "quotesignname":
                if (newValue != null && StringUtils.isEmpty(newValue.toString())) {
                    getModel().setValue("quotesign",null,row );
                }
                break;
            case "sortsignname":
                // isBlank also treats whitespace-only captions as cleared, unlike the isEmpty
                // checks of the other caption cases.
                if (newValue != null && StringUtils.isBlank(newValue.toString())) {
                    getModel().setValue("sortsign", null, row);
                }
                break;
            case "schemegroupprice":
                // Turning the flag on needs a price-source field in the row that resolves to a
                // BigDecimal-typed property; each failure shows a tip and sets the flag back to
                // false.
                Boolean schemeGroupPrice = (Boolean) newValue;
                if (schemeGroupPrice) {
                    String sourceSign = (String) getModel().getValue("sourcesignr", row);
                    if (StringUtils.isEmpty(sourceSign)) {
                        this.getView().showTipNotification(ResManager.loadKDString("请先选择“价格来源字段“。", "QuoteSchemePlugin_12",
                            "mpscmm-msbd-pricemodel", new Object[0]));
                        getModel().setValue("schemegroupprice", false);
                        break;
                    }else {
                        IDataEntityProperty iDataEntityProperty = getPriceSourceFieldProperty(row);
                        if (iDataEntityProperty == null) {
                            this.getView().showTipNotification(
                                ResManager.loadKDString("请选择数值类型的“价格来源字段”配置为”作为方案组价格“。", "QuoteSchemePlugin_11",
                                    "mpscmm-msbd-pricemodel", new Object[0]));
                            getModel().setValue("schemegroupprice", false);
                            break;
                        }
                        Class<?> type = iDataEntityProperty.getPropertyType();
                        if(type == null || !BigDecimal.class.isAssignableFrom(type)){
                            this.getView().showTipNotification(
                                ResManager.loadKDString("请选择数值类型的“价格来源字段”配置为”作为方案组价格“。", "QuoteSchemePlugin_11",
                                    "mpscmm-msbd-pricemodel", new Object[0]));
                            getModel().setValue("schemegroupprice", false);
                            break;
                        }
                        // 同一张单据的多条取价结果映射，最多只有一条设置为“作为方案组价格”
                        for (int i = 0; i < getModel().getEntryRowCount("entryresult"); i++) {
                            // Setting the other rows to false re-enters this case with false,
                            // which does nothing, so the loop does not cascade; with rows 0..2 and
                            // row 1 switched on, rows 0 and 2 end up false.
                            if (row != i) {
                                getModel().setValue("schemegroupprice", false, i);
                            }
                        }
                    }
                }
                break;
            case "enablematch":
                // Toggling matching only affects the field trees, so it leaves the scheme's
                // modified state as it was before the toggle.
                getModel().setDataChanged(Boolean.parseBoolean(getPageCache().get("enablematchDataChanged")));
                break;
            case "expandparam":
                // The mandatory state is recomputed only when CommonUtils.isRealChanged reports a
                // real change, not for every set of the same value.
                if (CommonUtils.isRealChanged(oldValue,newValue)){
                    setPriceSourceMust();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 
     * 描述：获取价格来源字段的属性
     *
     * @param row
     * @return
     */
    private IDataEntityProperty getPriceSourceFieldProperty(int row) {
        String sourceSign = (String) getModel().getValue("sourcesignr", row);
        DynamicObject priceSourceEntity = (DynamicObject)getModel().getValue("pricesourceentity");
        String number = priceSourceEntity.getString("number");
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(number);
        // The key is passed through AdvancedPricingHelper.subEntryField before the lookup in
        // getAllFields; a key that is not found gives null, which the caller treats like a
        // non-numeric field.
        sourceSign = AdvancedPricingHelper.subEntryField(sourceSign, dataEntityType);
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        return allFields.get(sourceSign);
    }

    /**
     * 提示将清除其他表单
     */
    private void confirmSourceChange() {
        DynamicObjectCollection mappingEntry = getModel().getEntryEntity("entryentity");
        // && binds tighter than ||, so the prompt shows when a condition row holds a source or
        // quote key, when the grid serializes to a non-empty string, or when the sort entry has
        // rows; otherwise the method returns with nothing cleared.
        if (mappingEntry.size() > 0 && confirmMappingField()
            || StringUtils.isNotEmpty(getFilterGridCondition("filtergridap"))
            || getModel().getEntryRowCount("pricesortentity") > 0) {
            ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener(CHANGESOURCEBILL, this);
            this.getView()
                .showConfirm(
                    ResManager.loadKDString(
                        "切换或清除【价格来源单据】字段将会清空取价条件映射.价格来源字段值、取价结果映射.价格来源字段值和价格排序。是否继续修改？",
                        "QuoteSchemePlugin_0", "mpscmm-msbd-pricemodel", new Object[0]),
                    MessageBoxOptions.YesNo, confirmCallBack);
        }
    }

    private void confirmQuoteChange() {
        DynamicObjectCollection mappingEntry = getModel().getEntryEntity("entryentity");
        // Values in the condition-mapping entry, or a quote field in the result entry, trigger
        // the prompt. Yes clears the quote fields of both entries.
        if (mappingEntry.size() > 0 || getModel().getEntryRowCount("entryresult") > 0) {
            if (confirmMappingField() || getModel().getEntryEntity("entryresult").stream()
                .anyMatch(entry -> StringUtils.isNotBlank(entry.getString("quotesignr")))) {
                ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener(CHANGEQUOTEBILL, this);
                this.getView().showConfirm(ResManager.loadKDString(
                    "切换或清除【取价单据】字段将会清空取价条件映射.取价单据字段值和取价结果映射. 取价单据字段值。是否继续修改？", "QuoteSchemePlugin_1",
                    "mpscmm-msbd-pricemodel", new Object[0]), MessageBoxOptions.YesNo, confirmCallBack);
            }
        }
    }

    /**
     * Returns true at the first condition row with a non-blank source or quote key and false for
     * an empty entry, so a quote change can also be prompted by a row that holds only a source
     * key.
     */
    private Boolean confirmMappingField() {
        DynamicObjectCollection mappingEntry = getModel().getEntryEntity("entryentity");
        for (DynamicObject entry : mappingEntry) {
            String source = entry.getString("sourcesign");
            String quote = entry.getString("quotesign");
            if (StringUtils.isNotBlank(source) || StringUtils.isNotBlank(quote)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存、提交前写入过滤条件
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The grid state lives only in the control, so on save or submit it is serialized into
        // quotesourceconditon; other operations leave the field as last written.
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("save".equals(key) || "submit".equals(key)) {
            IDataModel model = getModel();
            String sourceFs = getFilterGridCondition("filtergridap");
            model.setValue("quotesourceconditon", sourceFs);
        }
    }

    /**
     * 确定事件
     *
     * @param evt
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String key = evt.getCallBackId();
        switch (key) {
            case CHANGESOURCEBILL:
                if ("Yes".equals(evt.getResultValue())) {
                    // On Yes the source keys and captions of both mapping entries are written
                    // straight on the entry objects rather than through the model, which is why
                    // both entries are then refreshed with updateView.
                    DynamicObjectCollection entitys = getModel().getEntryEntity("entryentity");// 取价条件映射分录

                    for (int i = 0; i < entitys.size(); i++) {
                        entitys.get(i).set("sourcesignname", null);
                        entitys.get(i).set("sourcesign", null);
                    }
                    DynamicObjectCollection rEntitys = getModel().getEntryEntity("entryresult");// 取价结果映射分录
                    for (int i = 0; i < rEntitys.size(); i++) {
                        rEntitys.get(i).set("sourcesignnamer", null);
                        rEntitys.get(i).set("sourcesignr", null);
                    }
                    getView().updateView("entryentity");
                    getView().updateView("entryresult");
                    // The sort entry is emptied and one blank row recreated, because sort fields
                    // belong to the old source bill.
                    getModel().deleteEntryData("pricesortentity");
                    getModel().createNewEntryRow("pricesortentity");
                    // The stored condition is cleared before the rebuild, so bindUnParseCols binds
                    // an empty FilterCondition onto the new columns.
                    getModel().setValue("quotesourceconditon", null);
                    sourceBillChanged("pricesourceentity", "filtergridap");
                    bindUnParseCols("quotesourceconditon", "filtergridap");
                } else {
                    // On No the previous bill is restored from the number cached before the
                    // prompt, inside beginInit/endInit so the restore is not handled as a fresh
                    // user change that would prompt again.
                    String pricesourceentityOldValue = getPageCache().get("pricesourceentityOldValue");
                    getModel().beginInit();
                    getModel().setValue("pricesourceentity", pricesourceentityOldValue);
                    getModel().endInit();
                    getView().updateView("pricesourceentity");
                }
                break;
            case CHANGEQUOTEBILL:
                // On Yes only the quote keys are cleared; the sort entry and filter grid stay,
                // since they depend on the source bill alone.
                if ("Yes".equals(evt.getResultValue())) {
                    DynamicObjectCollection entitys = getModel().getEntryEntity("entryentity");// 取价条件映射分录
                    int size = entitys.size();
                    for (int i = 0; i < size; i++) {
                        entitys.get(i).set("quotesignname", null);
                        entitys.get(i).set("quotesign", null);
                    }
                    DynamicObjectCollection rEntitys = getModel().getEntryEntity("entryresult");// 取价结果映射分录
                    for (int i = 0; i < rEntitys.size(); i++) {
                        rEntitys.get(i).set("quotesignnamer", null);
                        rEntitys.get(i).set("quotesignr", null);
                    }
                    getView().updateView("entryentity");
                    getView().updateView("entryresult");
                } else {
                    String pricequoteOldValue = getPageCache().get("priceQuoteOldValue");
                    getModel().beginInit();
                    getModel().setValue("quoteentity", pricequoteOldValue);
                    getModel().endInit();
                    getView().updateView("quoteentity");
                }
                break;
        }
    }

    /**
     *
     * 获取过滤条件
     *
     *
     * @return 层级公式json
     */
    private String getFilterGridCondition(String gridName) {
        FilterGrid grid = (FilterGrid) this.getControl(gridName);
        // A missing grid control gives an empty string; otherwise the current FilterCondition is
        // returned as JSON, the same form stored in quotesourceconditon.
        if (grid == null) {
            return "";
        }
        FilterCondition condition = grid.getFilterGridState().getFilterCondition();
        return SerializationUtils.toJsonString(condition);
    }

    /**
     * 来源单据改变后设置过滤面板字段
     *
     * @param billType
     * @param filterGridap
     */
    private void sourceBillChanged(String billType, String filterGridap) {
        DynamicObject bill = (DynamicObject) getModel().getValue(billType);
        MainEntityType dataEntityType = null;
        // With no bill chosen the entity type stays null, and setCols4FilterGrid then gives the
        // grid an empty column list.
        if (bill != null) {
            String number = bill.getString("number");
            dataEntityType = MetadataServiceHelper.getDataEntityType(number);
        }
        // 设置过滤条件面板字段
        setCols4FilterGrid(dataEntityType, filterGridap);
    }

    private void setCols4FilterGrid(MainEntityType entityType, String controlName) {
        FilterGrid filterGrid = (FilterGrid) getView().getControl(controlName);
        EntityTypeUtil helper = new EntityTypeUtil();
        if (entityType == null) {
            filterGrid.setFilterColumns(Collections.emptyList());
        } else {
            List<Map<String, Object>> cols = helper.getFilterColumns(entityType);
            // The grid is tied to the bill's entity number as well as given its filter columns,
            // and it is refreshed in both branches.
            filterGrid.setEntityNumber(entityType.getName());
            filterGrid.setFilterColumns(cols);
        }
        getView().updateView(controlName);
    }

    /**
     * 绑定并列条件面板
     */
    private void bindUnParseCols(String priceConditionField, String gridap) {

        String priceSourceFsStr = getModel().getDataEntity().getString(priceConditionField);
        // Stored text that PriceHelper cannot turn into a condition, such as nothing saved yet,
        // yields null, so an empty FilterCondition is bound instead.
        FilterCondition condition = PriceHelper.convertStringToCondition(priceSourceFsStr);
        if(condition == null) {
            condition = new FilterCondition();
        }
        FilterGrid reserveFilter = (FilterGrid) getControl(gridap);
        reserveFilter.SetValue(condition);
    }

    /**
     * 显示价格来源排序单据的属性树
     *
     */
    private void showSortBillTree() {
        // 拿到字段映射分录的数据
        DynamicObjectCollection entries = getModel().getEntryEntity("entryentity");
        if (null == entries) {
            this.getView().showTipNotification(ResManager.loadKDString("请先填写字段映射分录", "QuoteSchemePlugin_2",
                "mpscmm-msbd-pricemodel", new Object[0]));
            return;
        }
        // Only a chosen price-source bill can be sorted on; without one a tip is shown and no tree
        // opens.
        DynamicObject quoteSrcType = (DynamicObject) getModel().getValue("pricesourceentity");
        if (quoteSrcType == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择价格来源单据", "QuoteSchemePlugin_3",
                "mpscmm-msbd-pricemodel", new Object[0]));
            return;
        }
        // 拿到价格来源单据
        String number = quoteSrcType.getString("number");
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(number);
        // 先把价格来源单据下的所有字段拿出来
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();

        // 1、把价格来源单据本节点下的正确字段拿出来，和主节点形成树

        List<String[]> sortFieldsList = new ArrayList<>();
        List<String[]> sortEntryFieldsList = new ArrayList<>();
        // 过滤日期、数值和整数类型字段

        allFields.forEach((name, property) -> {
            Class<?> propertyType = property.getPropertyType();
            // Only Integer, BigDecimal and Date fields qualify for sorting; every other type is
            // skipped.
            if ((Integer.class.isAssignableFrom(propertyType)) || BigDecimal.class.isAssignableFrom(propertyType)
                || Date.class.isAssignableFrom(propertyType)) {
                // 取到字段的父类型，如果是价格明细单据本身的就放到单据头集合，是价格明细单据分录的就放到字段集合
                String parentName = property.getParent().getName();
                // A field counts as a header field when its parent is the bill itself or a parent
                // whose name contains "lk"; any other field is stored as "entry.field" with
                // caption "EntryCaption.FieldCaption".
                if ((number.equals(parentName)) || (parentName.contains("lk"))) {
                    // 单据头的
                    String[] fields = new String[2];
                    String sourceSign = property.getName();
                    String sourceSignName = property.getDisplayName().getLocaleValue();
                    EntityParseHelper.buildPropFullCaption(dataEntityType, sourceSign);
                    fields[0] = sourceSign;
                    fields[1] = sourceSignName;
                    sortFieldsList.add(fields);
                } else {
                    // 分录单据的
                    String[] entryFields = new String[2];
                    String sourceSign = parentName.concat(".").concat(property.getName());
                    String sourceSignName = property.getParent().getDisplayName().getLocaleValue().concat(".")
                        .concat(property.getDisplayName().getLocaleValue());
                    EntityParseHelper.buildPropFullCaption(dataEntityType, sourceSign);
                    entryFields[0] = sourceSign;
                    entryFields[1] = sourceSignName;
                    sortEntryFieldsList.add(entryFields);
                }
            }
        });

        // Header fields go first, so they become the first children of the root before any entry
        // node is added.
        List<String[]> allSortFieldsList = new ArrayList<>(sortFieldsList.size() + sortEntryFieldsList.size());
        allSortFieldsList.addAll(sortFieldsList);
        allSortFieldsList.addAll(sortEntryFieldsList);

        // An empty list shows a tip naming the numeric or date rule, and no tree is opened.
        if(allSortFieldsList.size() != 0) {
            // 2、构建树
            buildSortFieldsTree(allSortFieldsList);
        }else {
            this.getView().showTipNotification(ResManager.loadKDString("价格来源单据中没有可参与排序的字段：参与排序的字段必须是数值型或日期型。",
                "QuoteSchemePlugin_4", "mpscmm-msbd-pricemodel", new Object[0]));
        }

    }

    /**
     * 价格来源排序单据内属性分录内部字段下推到一级
     *
     * @param allSortFieldsList
     *            价格来源单据的所有的字段属性
     */
    private void buildSortFieldsTree(List<String[]> allSortFieldsList) {
        // Builds a two-level tree: header fields hang under the bill root, and each "entry.field"
        // pair adds the field under one node per entry; ["entryentity.price", "Entry.Price"] gives
        // node "entryentity" with child "price".
        DynamicObject priceSource = (DynamicObject) getModel().getValue("pricesourceentity");
        String rootName = priceSource.getString("name");
        String rootNumber = priceSource.getString("number");
        TreeNode root = new TreeNode();
        root.setId(rootNumber);
        root.setText(rootName);

        // 记录已添加的分录节点
        ArrayList<String> entryNumbers = new ArrayList<>();
        for (String[] sortFields : allSortFieldsList) {
            String nodeNumber = sortFields[0];
            String nodeName = sortFields[1];

            String[] splitNumber = nodeNumber.split("\\.");
            if(splitNumber.length == 1){
                // 主单据节点的字段
                TreeNode child = new TreeNode();
                child.setText(nodeName);
                child.setId(nodeNumber);
                root.addChild(child);
            } else if(splitNumber.length > 1){
                String[] splitName = nodeName.split("\\.");
                // entryNumbers records which entry nodes exist; a repeat entry is found again by
                // its caption text at level 1 of the tree.
                if(entryNumbers.contains(splitNumber[0])){
                    // 是之前有的分录
                    TreeNode child = root.getTreeNodeByText(splitName[0], 1);
                    TreeNode grandSon = new TreeNode();
                    grandSon.setId(splitNumber[1]);
                    grandSon.setText(splitName[1]);

                    child.addChild(grandSon);
                } else {
                    // 是新的分录
                    TreeNode child = new TreeNode();
                    child.setText(splitName[0]);
                    child.setId(splitNumber[0]);
                    root.addChild(child);

                    TreeNode grandSon = new TreeNode();
                    grandSon.setId(splitNumber[1]);
                    grandSon.setText(splitName[1]);

                    child.addChild(grandSon);
                    entryNumbers.add(splitNumber[0]);
                }
            }
        }

        root.setIsOpened(true);// 根节点打开
        // A root without children opens no selection form.
        if (root.getChildren() == null) {
            return;
        }
        showSrcFieldForm(root, "sortsignname");
    }

    /**
     * @param selectBill
     *            字段树类型 是价格来源还是取价单据
     * @param fieldKey
     *            控件id
     */
    public void showBillTree(String selectBill, String fieldKey) {
        DynamicObject bill = (DynamicObject) getModel().getValue(selectBill);
        String currentBill, anotherBill = null;
        // selectBill decides which bill's tree is shown and which other bill supplies the
        // counterpart field of the current row; with no bill selected a tip is shown and nothing
        // opens.
        if ("pricesourceentity".equals(selectBill)) {
            currentBill = "pricesourceentity";
            anotherBill = "quoteentity";
            if (bill == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择价格来源单据。", "QuoteSchemePlugin_5",
                    "mpscmm-msbd-pricemodel", new Object[0]));
                return;
            }
        } else {
            currentBill = "quoteentity";
            anotherBill = "pricesourceentity";
            if (bill == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择取价单据。", "QuoteSchemePlugin_6",
                    "mpscmm-msbd-pricemodel", new Object[0]));
                return;
            }
        }

        DynamicObject sourceBill = (DynamicObject) getModel().getValue(currentBill);
        String sourceNumber = sourceBill.getString("number");
        MainEntityType sourceEntityType = MetadataServiceHelper.getDataEntityType(sourceNumber);
        DynamicObject targetBill = (DynamicObject) getModel().getValue(anotherBill);
        String targetFieldValue = "";
        MainEntityType targetEntityType = null;
        if (targetBill != null) {
            String targetNumber = targetBill.getString("number");
            targetEntityType = MetadataServiceHelper.getDataEntityType(targetNumber);

            // The counterpart comes from the current row of the entry the clicked control belongs
            // to: the result-mapping entry for the two caption keys ending in "r", otherwise the
            // condition-mapping entry.
            if ("quotesignnamer".equals(fieldKey) || "sourcesignnamer".equals(fieldKey)) {
                int row = getModel().getEntryCurrentRowIndex("entryresult");
                String matchField = "pricesourceentity".equals(currentBill) ? "quotesignr" : "sourcesignr";
                targetFieldValue =
                    getModel().getEntryEntity("entryresult").get(row).getString(matchField);
            } else {
                int row = getModel().getEntryCurrentRowIndex("entryentity");

                String matchField = "pricesourceentity".equals(currentBill) ? "quotesign" : "sourcesign";
                targetFieldValue =
                    getModel().getEntryEntity("entryentity").get(row).getString(matchField);
            }
        }

        boolean includePKField = true;
        // The primary-key field is offered only when the bill's entity type has an alias.
        if (StringUtils.isEmpty(sourceEntityType.getAlias())) {
            includePKField = false;
        }
        // 构建树
        // 构建单据树
        boolean isFilterConfigCode = false;
        // In the condition-mapping entry, a row whose match flag is the configured value switches
        // on configured-code filtering of the tree.
        if ("quotesignname".equals(fieldKey) || "sourcesignname".equals(fieldKey)) {
            int row = getModel().getEntryCurrentRowIndex("entryentity");
            if (row >= 0) {
                DynamicObject entryInfo = getModel().getEntryEntity("entryentity").get(row);
                String matchFlag = entryInfo.getString("matchflag");
                if (OperatorEnum.CONFIGURED.getValue().equals(matchFlag)) {
                    isFilterConfigCode = true;
                }
            }
        }
        TreeNode treeNode;
        // The full, unfiltered tree is built when there is no counterpart bill or value, in
        // configured mode, when the counterpart key does not resolve, or when matching is off.
        if (targetFieldValue == null || targetEntityType == null
            // 配置码属性直接过滤所有属性
            || isFilterConfigCode || "".equals(targetFieldValue)) {
            PropTreeBuildOption option = new PropTreeBuildOption();
            option.setIncludePKField(includePKField);
            option.setOnlyPhysicsField(false);
            treeNode = FormTreeBuilder.buildDynamicPropertyTree(sourceEntityType, option);
        } else {
            // 子表匹配 子表字段
            targetFieldValue = AdvancedPricingHelper.subEntryField(targetFieldValue, targetEntityType);
            IDataEntityProperty targetProperty = DataSetHelper.findPropertys(targetEntityType, targetFieldValue);
            if (targetProperty == null) {
                PropTreeBuildOption option = new PropTreeBuildOption();
                option.setIncludePKField(includePKField);
                option.setOnlyPhysicsField(false);
                treeNode = FormTreeBuilder.buildDynamicPropertyTree(sourceEntityType, option);
            } else {
                Boolean enablematch = (Boolean) getModel().getValue("enablematch");
                if (enablematch) {
                    BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceEntityType, null, targetProperty);
                    parameter.setIncludePKField(includePKField);
                    parameter.setOnlyPhysicsField(false);

                    if (targetProperty instanceof LongProp) {
                        // 如果基准字段为长整型,静默匹配树过滤，需要显示子表字段
                        PropTreeBuildOption option = new PropTreeBuildOption(null, LongProp.class);
                        option.addMatchedClassTypes(BigIntProp.class);
                        option.setOnlyPhysicsField(false);
                        option.setIncludePKField(includePKField);
                        treeNode = FormTreeBuilder.buildDynamicPropertyTree(sourceEntityType, option);
                    } else {
                        treeNode = EntityParseHelper.buildBillTreeNodes(parameter);
                    }
                }else{
                    PropTreeBuildOption option = new PropTreeBuildOption();
                    option.setIncludePKField(includePKField);
                    option.setOnlyPhysicsField(false);
                    treeNode = FormTreeBuilder.buildDynamicPropertyTree(sourceEntityType, option);
                }
            }
        }
        //过滤物料多组织以及不需要的属性节点
        if ("quotesignname".equals(fieldKey)) {// 目标
            removeNodeFromTree(treeNode, sourceEntityType, isFilterConfigCode,true);
            removeNoChildNode(treeNode, sourceEntityType,isFilterConfigCode);
        }else if("sourcesignname".equals(fieldKey)) {//源
            removeNodeFromTree(treeNode, sourceEntityType,isFilterConfigCode,false);
            removeNoChildNode(treeNode, sourceEntityType,isFilterConfigCode);
        }

        // 打开字段树列表
        showSrcFieldForm(treeNode, fieldKey);
    }

    /**
     * 显示字段树选择界面
     *
     * @param billNode
     *            节点树
     * @param fieldKey
     *            控件id
     */
    private void showSrcFieldForm(TreeNode billNode, String fieldKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_SELECTFIELD);
        // The whole tree is sent as JSON, and fieldKey becomes the close-callback action id that
        // closedCallBack switches on.
        String nodesJson = SerializationUtils.toJsonString(billNode);
        showParameter.getCustomParams().put(SOURCETREENODES, nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // A form closed without a choice returns null and changes nothing.
        if (StringUtils.isEmpty(actionId) || returnData == null) {
            return;
        }
        // A string result whose last dot-separated segment equals the id of either chosen bill, or
        // is "billhead", was a pick of the bill root or header node, so it is stored as the
        // primary-key field "id".
        if (returnData instanceof String) {
            // 选中单据本身或单据头时按主键字段处理
            String returnDataStr = (String)returnData;
            String[] returnDataArray =  returnDataStr.split("\\.");
            DynamicObject quoteSrcType = (DynamicObject) getModel().getValue("pricesourceentity");
            DynamicObject quoteQuoteType = (DynamicObject) getModel().getValue("quoteentity");
            if (returnDataArray != null && returnDataArray.length > 0) {
                if (quoteSrcType != null
                    && quoteSrcType.get("id").equals(returnDataArray[returnDataArray.length - 1])) {
                    returnData = "id";
                } else if ("billhead".equals(returnDataArray[returnDataArray.length - 1])) {
                    returnData = "id";
                }else if(quoteQuoteType != null
                        && quoteQuoteType.get("id").equals(returnDataArray[returnDataArray.length - 1])) {
                    returnData = "id";
                }
            }
        }
        switch (actionId) {
            case "sourcesignname":
                setCallBackResult(returnData, "sourcesignname", "pricesourceentity");
                break;
            case "quotesignname":
                setCallBackResult(returnData, "quotesignname", "quoteentity");
                break;
            case "sourcesignnamer":
                setCallBackResult(returnData, "sourcesignnamer", "pricesourceentity");
                break;
            case "quotesignnamer":
                setCallBackResult(returnData, "quotesignnamer", "quoteentity");
                break;
            case "sortsignname":
                setCallBackResult(returnData, "sortsignname", "pricesourceentity");
                break;
            case "sourcesetting":
                // The condition form returns a full condition string: its filter part goes to
                // quotesourceconditon for the grid, and the raw string to quoteconditon for the
                // next buildFullFormula.
                FilterCondition condition = PriceHelper.convertFullStringToCondition((String) returnData);
                if(condition == null) {
                    condition = new FilterCondition();
                }
                getModel().setValue("quotesourceconditon", SerializationUtils.toJsonString(condition));
                getModel().setValue("quoteconditon", returnData);
                bindUnParseCols("quotesourceconditon", "filtergridap");
                break;
            default:
                break;
        }
    }

    /**
     * 树返回
     * 
     * @param returnData 返回数据
     * @param selectField 选择字段的控件标识
     * @param billModel 字段所属单据的属性标识
     */
    private void setCallBackResult(Object returnData, String selectField, String billModel) {
        String fieldId = returnData.toString(); // 字段唯一值
        Object srcBill = getModel().getValue(billModel);
        // The bill's primary key is read as a String and used as the entity number for loading
        // metadata, so a non-string key would fail this cast.
        String srcBillId = (String) ((DynamicObject) srcBill).getPkValue();
        MainEntityType srcBillMainType = MetadataServiceHelper.getDataEntityType(srcBillId);
        String fieldCaption = EntityParseHelper.buildPropFullCaption(srcBillMainType, fieldId);
        // 分录字段补全上级分录名，如 分录名.字段名
        String[] split = fieldId.split("\\.");
        String tempFieldId = split[0];
        IDataEntityProperty findProperty = srcBillMainType.findProperty(tempFieldId);
        boolean isEntryField = false;
        if (findProperty != null) {
            String parentName = findProperty.getParent().getName();
            // The picked key is prefixed with every enclosing entry up to the bill, and
            // isEntryField marks a first segment that lives below the header.
            fieldId = getEntryFullField(srcBillMainType, fieldId, srcBillId, parentName);
            if (!srcBillId.equals(parentName)) {
                isEntryField = true;
            }
        }
        String[] fieldIds = fieldId.split("\\.");
        // Condition and price-source fields may have at most four segments; for example
        // "a.b.c.d.e" throws before anything is written.
        if ("sourcesignname".equals(selectField) || "quotesignname".equals(selectField)
            || "sourcesignnamer".equals(selectField)) {
            if (fieldIds != null && fieldIds.length > 4) {
                throw new KDBizException(
                    ResManager.loadKDString("请选择小于四级的字段。", "QuoteSchemePlugin_7", "mpscmm-msbd-pricemodel", new Object[0]));
            }
        }
        else if ("quotesignnamer".equals(selectField)) {
            // A quote-result field must belong to the quoting bill itself: a header field has one
            // segment and an entry field two, so "entryentity.material.name" is rejected.
            if ((fieldIds != null && isEntryField && fieldIds.length > 2)
                || (fieldIds != null && !isEntryField && fieldIds.length > 1)) {
                throw new KDBizException(ResManager.loadKDString("作为取价结果请选择取价单据本身的字段。", "QuoteSchemePlugin_8",
                    "mpscmm-msbd-pricemodel", new Object[0]));
            }
        }
        if ("sourcesignname".equals(selectField)) {// 价格来源字段树过滤
            int row = getModel().getEntryCurrentRowIndex("entryentity");
            getModel().setValue("sourcesignname", fieldCaption, row);
            getModel().setValue("sourcesign", fieldId, row);
        } else if ("quotesignname".equals(selectField)) {// 取价单据字段树过滤
            int row = getModel().getEntryCurrentRowIndex("entryentity");
            getModel().setValue("quotesignname", fieldCaption, row);
            getModel().setValue("quotesign", fieldId, row);
        } else if ("quotesignnamer".equals(selectField)) {// 取价结果字段树过滤
            int row = getModel().getEntryCurrentRowIndex("entryresult");
            getModel().setValue("quotesignnamer", fieldCaption, row);
            getModel().setValue("quotesignr", fieldId, row);
        } else if ("sourcesignnamer".equals(selectField)) {// 价格来源字段树过滤
            int row = getModel().getEntryCurrentRowIndex("entryresult");
            getModel().setValue("sourcesignnamer", fieldCaption, row);
            getModel().setValue("sourcesignr", fieldId, row);
        } else if ("sortsignname".equals(selectField)) {// 字段排序树过滤
            int row = getModel().getEntryCurrentRowIndex("pricesortentity");
            getModel().setValue("sortsignname", fieldCaption, row);
            getModel().setValue("sortsign", fieldId, row);
            // A newly picked sort field always gets order "A" in its row.
            getModel().setValue("order", "A", row);
        }

    }

    /**
     * 自动匹配字段
     * 
     */
    public void autoMatchFields(String entrySymbol, String sourceSign, String quoteSign, String quoteSignName) {
        // 在单据来源、取价单据都选择完成的情况下自动匹配
        DynamicObject source = (DynamicObject) getModel().getValue("pricesourceentity");
        DynamicObject target = (DynamicObject) getModel().getValue("quoteentity");
        // Nothing is matched until both bills are chosen.
        if (null == source || null == target) {
            return;
        }
        String sourceNumber = source.getString("number");
        String targetNumber = target.getString("number");
        MainEntityType srcMainType = EntityMetadataCache.getDataEntityType(sourceNumber);
        MainEntityType tgtMainType = EntityMetadataCache.getDataEntityType(targetNumber);
        int rowCount = getModel().getEntryRowCount(entrySymbol);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String sourceFieldKey = (String)getModel().getValue(sourceSign, rowIndex);
            // Rows without a source key, or whose quote key is already filled, are left untouched,
            // so earlier matches or manual choices are kept.
            if (StringUtils.isBlank(sourceFieldKey)) {
                continue;
            }
            String targetFieldKey = (String)getModel().getValue(quoteSign, rowIndex);
            if (StringUtils.isNotBlank(targetFieldKey)) {
                continue;
            }
            // For a dotted key the second segment is matched: "entryentity.price" looks up
            // "price", and "a.b.c" looks up "b".
            String[] split = sourceFieldKey.split("\\.");
            String tempSourceFieldKey = sourceFieldKey;
            if (split.length > 1) {
                tempSourceFieldKey = split[1];
            }
            // 匹配规则：单据中字段标识和数据类型完全相同，且来源字段有别名
            DynamicProperty sourceField = (DynamicProperty)srcMainType.findProperty(tempSourceFieldKey);
            DynamicProperty targetField = (DynamicProperty)tgtMainType.findProperty(tempSourceFieldKey);
            if (targetField == null) {
                continue;
            }
            // The target property's class must accept the source property, which fails when the
            // source key is not found (isInstance(null) is false); the source field must also
            // carry an alias.
            if (targetField.getClass().isInstance(sourceField)) {
                if (StringUtils.isNotBlank(sourceField.getAlias())) {
                    String fieldId = targetField.getName();
                    IDataEntityProperty findProperty = tgtMainType.findProperty(fieldId);
                    if (findProperty != null) {
                        String parentName = findProperty.getParent().getName();
                        // The matched key is expanded to its full entry path in the quoting bill
                        // before it and its caption are written to the row.
                        fieldId = getEntryFullField(tgtMainType, fieldId, targetNumber, parentName);
                    }
                    String targetFieldName = EntityParseHelper.buildPropFullCaption(targetField);
                    getModel().setValue(quoteSign, fieldId, rowIndex);
                    getModel().setValue(quoteSignName, targetFieldName, rowIndex);
                }
            }
        }
    }

    /**
     * 显示条件设置表单
     *
     */
    private void showCondition() {
        // 将字段传到条件界面初始化
        DynamicObject sourceBill = (DynamicObject) getModel().getValue("pricesourceentity");
        if (sourceBill == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择价格来源单据。", "QuoteSchemePlugin_5",
                "mpscmm-msbd-pricemodel", new Object[0]));
            return;
        }
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(sourceBill.getString("number"));
        // The current grid filter is merged into the stored full condition, so the condition form
        // opens with both parts.
        String conditionJson = buildFullFormula();
        BillTreeBuildParameter parameter = new BillTreeBuildParameter(dataEntityType);
        TreeNode treeNode = EntityParseHelper.buildBillTreeNodes(parameter);
        String flsNodes = SerializationUtils.toJsonString(treeNode);
        // The bill's full field tree and entity number go along, and the form reports back under
        // action id "sourcesetting".
        showConditionForm(conditionJson, dataEntityType.getName(), flsNodes, "sourcesetting");
    }

    /**
     * 显示条件表单
     *
     * @param formula
     *            层级公式json
     * @param entityNumber
     *            实体编码
     * @param fieldNodes
     *            字段树节点json
     * @param sourceCtrlKey
     *            字段id
     */
    private void showConditionForm(String formula, String entityNumber, String fieldNodes, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_condition");
        showParameter.getCustomParams().put("formula", formula);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
      * 描述：构建完整的Json
      *
      * @return
      */
     private String buildFullFormula() {
         String fullFormula = (String)getModel().getValue("quoteconditon");
         String filterFormula = getFilterGridCondition("filtergridap");
         String conditionJson ;
         // A stored CRCondition is reused so its other settings survive, but its filter part is
         // always replaced by the grid's current filter; with nothing stored, a new CRCondition
         // carries only that filter.
         if (StringUtils.isNotEmpty(fullFormula)) {
            CRCondition crCondition = SerializationUtils.fromJsonString(fullFormula, CRCondition.class);
            FilterCondition fc = PriceHelper.convertStringToCondition(filterFormula);
            crCondition.setFilterCondition(fc);
            conditionJson = SerializationUtils.toJsonString(crCondition);
        }else{
            CRCondition crCondition = new CRCondition();
            FilterCondition fc = PriceHelper.convertStringToCondition(filterFormula);
            crCondition.setFilterCondition(fc);
            conditionJson = SerializationUtils.toJsonString(crCondition);
        }
         return conditionJson;
     }

    /**
     * 从树根节点移除节点
     */

    private void removeNodeFromTree(TreeNode treeNode, MainEntityType entityType, boolean isFilterConfigCode,
        boolean isQuotebill) {
        // Children are walked from the last index down, so removing index i leaves the indexes
        // still to visit unchanged.
        if (treeNode.getChildren() != null && treeNode.getChildren().size() > 0) {
            int size = treeNode.getChildren().size();
            for (int i = size - 1; i >= 0; i--) {
                TreeNode childNode = treeNode.getChildren().get(i);
                // In configured mode a quote-side node survives only as base data of
                // bd_configuredcode, and a source-side node only as base data of
                // pdm_featuredefinition or as text outside pdm_featuredefinition.
                if (isFilterConfigCode) {
                    boolean isRemove = true;
					IDataEntityProperty currentProp =
						DataSetHelper.findPropertys(entityType,childNode.getId());

					if (currentProp != null && !(currentProp instanceof EntryProp)) {
						if (isQuotebill) {
							if (currentProp instanceof BasedataProp && "bd_configuredcode".equals(
								((BasedataProp)currentProp).getBaseEntityId())) {
								isRemove = false;
							}
						}
						else {	
                            if (currentProp instanceof BasedataProp) {
                                if("pdm_featuredefinition".equals(((BasedataProp)currentProp).getBaseEntityId())) {
                                    isRemove = false;
                                }
                            } else if(currentProp instanceof TextProp){
                                if(!"pdm_featuredefinition".equals(currentProp.getParent().getName())) {
                                    isRemove = false;
                                }
                            }
						}

					} else {
						// Nodes whose key does not resolve, or resolves to an entry, survive
						// configured-mode pruning so the tree keeps its structure.
						isRemove = false;
					}
					if (isRemove) {
						treeNode.getChildren().remove(i);
						continue;
					}
				}
				// 只保留分录的id属性
				if (childNode.getId().endsWith(".id")) {
					IDataEntityProperty parentProperty =
						DataSetHelper.findPropertys(entityType,childNode.getParentid());
					if (!(parentProperty instanceof EntryProp)) {
						treeNode.getChildren().remove(i);
						continue;
					}
				}
                // 若根节点下的字段类型为 物料，则删除存在多组织的属性
                IDataEntityProperty property = DataSetHelper.findPropertys(entityType,childNode.getId());
                // Material fields pointing at the inventory, purchase or sales material entities
                // get that entity's name appended to their caption, and lose their own number,
                // name and id children.
                if (property instanceof MaterielProp) {
                    String baseEntityId = ((MaterielProp)property).getBaseEntityId();
                    if ("bd_materialinventoryinfo".equals(baseEntityId)
                        || "bd_materialpurchaseinfo".equals(baseEntityId)
                        || "bd_materialsalinfo".equals(baseEntityId)) {
                        MainEntityType materialEntity = MetadataServiceHelper.getDataEntityType(baseEntityId);
                        String materialExtraName =
                            new StringBuilder("(").append(materialEntity.getDisplayName().toString()).append(")")
                                .toString();
                        childNode.setText(new StringBuilder(childNode.getText()).append(materialExtraName).toString());
                        int subSize = childNode.getChildren().size();
                        String parentID = childNode.getId();
                        // The inner walk also runs backwards, and it labels any master-data child
                        // pointing at bd_material as material master data.
                        for (int j = subSize - 1; j >= 0; j--) {
                            TreeNode subChildNode = childNode.getChildren().get(j);
                            if (new StringBuilder(parentID).append(".number").toString()
                                .equals(subChildNode.getId())) {
                                childNode.getChildren().remove(j);
                            } else if (new StringBuilder(parentID).append(".name").toString()
                                .equals(subChildNode.getId())) {
                                childNode.getChildren().remove(j);
                            } else if (new StringBuilder(parentID).append(".id").toString().equals(subChildNode.getId())) {
                                childNode.getChildren().remove(j);
                            }
                            IDataEntityProperty subProperty =
                                DataSetHelper.findPropertys(entityType, subChildNode.getId());
                            if (subProperty instanceof MasterBasedataProp) {
                                String subBaseEntityId = ((MasterBasedataProp)subProperty).getBaseEntityId();
                                if ("bd_material".equals(subBaseEntityId)) {
                                    String subMaterialExtraName = ResManager.loadKDString("物料主数据", "QuoteSchemePlugin_9",
                                        "mpscmm-msbd-pricemodel", new Object[0]);
                                    subChildNode.setText(new StringBuilder(subChildNode.getText()).append("(")
                                        .append(subMaterialExtraName).append(")").toString());
                                }
                            }
                        }
                        // Each kept subtree is pruned recursively with the same mode and bill
                        // side.
                        removeNodeFromTree(childNode, entityType, isFilterConfigCode, isQuotebill);
                    } else if ("bd_material".equals(baseEntityId)) {
                        String subMaterialExtraName =
                            ResManager.loadKDString("物料主数据", "QuoteSchemePlugin_9", "mpscmm-msbd-pricemodel", new Object[0]);
                        String materialExtraName = new StringBuilder("(").append(subMaterialExtraName).append(")").toString();
                        childNode.setText(new StringBuilder(childNode.getText()).append(materialExtraName).toString());
                        removeNodeFromTree(childNode, entityType, isFilterConfigCode, isQuotebill);
                    }
                } else {
                    removeNodeFromTree(childNode, entityType, isFilterConfigCode, isQuotebill);
                }
            }
        }
    }
 
    private void removeNoChildNode(TreeNode treeNode, MainEntityType entityType, boolean isFilterConfigCode) {
        // Only in configured mode, and only at the first level below the given node: entry nodes
        // left with no children after pruning are removed.
        if (isFilterConfigCode) {
            if (treeNode.getChildren() != null && treeNode.getChildren().size() > 0) {
                int size = treeNode.getChildren().size();
                for (int i = size - 1; i >= 0; i--) {
                    TreeNode childNode = treeNode.getChildren().get(i);
                    IDataEntityProperty currentProp = DataSetHelper.findPropertys(entityType,childNode.getId());
                    if (currentProp instanceof EntryProp) {
                        if (childNode.getChildren() == null || childNode.getChildren().size() == 0) {
                            treeNode.getChildren().remove(i);
                        }
                    }
                }
            }
        } 
    }

    private String getEntryFullField(MainEntityType tgtMainType, String fieldId, String srcBillId, String parentName) {
        // Prefixes each enclosing entry until the bill itself is reached: "price" in subentry
        // "sub" under entry "entryentity" of bill "bill" becomes "sub.price", then
        // "entryentity.sub.price".
        while (true) {
            if (!srcBillId.equals(parentName)) {
                fieldId = parentName.concat(".").concat(fieldId);
                IDataEntityProperty parentProp = tgtMainType.findProperty(parentName);
                // The walk also stops at a parent that has no parent of its own, returning the
                // path built so far.
                if (parentProp.getParent() != null) {
                    parentName = parentProp.getParent().getName();// 多次寻找到单据头
                } else {
                    break;
                }
            }else{
                break;
            }
        }
        return fieldId;
    }

    /**
     * 描述：非替换取价时价格来源字段必录
     */
    private void setPriceSourceMust() {
        QuoteSchemeInfo quoteSchemeInfo = new QuoteSchemeInfo();
        // The result depends on what QuoteExtHelper.isReplaceQuote returns for a newly constructed
        // QuoteSchemeInfo.
        boolean isReplace = QuoteExtHelper.isReplaceQuote(quoteSchemeInfo);
        // If that result is not replace pricing, the source field caption becomes mandatory;
        // otherwise it is made optional.
        if (!isReplace) {
            TextEdit sourceSignEdit = (TextEdit)getControl("sourcesignname");
            sourceSignEdit.setMustInput(true);
        }else{
            TextEdit sourceSignEdit = (TextEdit)getControl("sourcesignname");
            sourceSignEdit.setMustInput(false);
        }
    }

    /**
     * 检查引用
     * @param property
     * @param oldBill
     * @return
     */
    private boolean checkRef(String property, DynamicObject oldBill){
        // A missing old bill means there is nothing to protect, so the change is allowed.
        if(oldBill == null) {
            return false;
        }
        // An unsaved scheme, with id null or 0, is never checked for references.
        if(getModel().getValue("id")!=null && !Long.valueOf("0").equals(getModel().getValue("id"))) {
            BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
            List<BaseDataRefenceKey> allRefList =
                checker.getAllRefs((BasedataEntityType)getModel().getDataEntityType(), getModel().getValue("id"));
            // Only the first reference found is named in the tip, but any reference blocks the
            // change.
            if (allRefList.size() > 0) {
                BaseDataRefenceKey baseData = allRefList.get(0);
                String refEntityKey = baseData.getRefEntityKey();
                MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refEntityKey);
                String billName = refMainType.getDisplayName().toString();
                this.getView()
                    .showTipNotification(String.format(
                        ResManager.loadKDString("该取价方案已被[%s]引用，不能切换价格来源单据和取价单据。", "QuoteSchemePlugin_13",
                            "mpscmm-msbd-pricemodel", new Object[0]),
                        billName));
                // The stop flag makes propertyChanged ignore the restore of the old bill, and it
                // is released before the view refresh.
                PropertyChangeHelper.stopChange(getPageCache());
                getModel().setValue(property, oldBill);
                PropertyChangeHelper.release(getPageCache());
                getView().updateView(property);
                return true;
            }
        }
        return false;
    }
}
