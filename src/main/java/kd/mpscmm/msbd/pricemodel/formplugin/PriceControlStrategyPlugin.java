/*
 * Drives the price control strategy form: it gates opening on a license check, lets the user edit
 * two row conditions in a modal condition editor, and seeds a default source filter when a row's
 * control scheme changes. Clicking a description field calls showCondition, which builds the field
 * tree of the entity named on the row's scheme and opens the editor with the row's stored JSON.
 * The close callback's action id is that description key; closedCallBack maps it through
 * OpenSource to the JSON field, and receiveCondition writes both onto the entry's current row.
 * Clearing a description clears its JSON fields.
 */
package kd.mpscmm.msbd.pricemodel.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.pricemodel.business.helper.LicenseHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.advanceprice.AdvancedPricingHelper;

public class PriceControlStrategyPlugin extends AbstractBasePlugIn {

	private static final Log logger = LogFactory.getLog(PriceControlStrategyPlugin.class);

	
	/**
	 * Same form id that showConditionForm passes as a literal.
	 */
	private static final String FORMID_SELECTCONDITION = "botp_condition";

	/**
	 * These four entity ids pick the price list or contract filter branch in propertyChanged; any
	 * other entity falls through to the metadata checks.
	 */
	private static final String SM_SALEPRICELIST = "sm_salepricelist";

	private static final String PM_PURPRICELIST = "pm_purpricelist";

	private static final String CONM_PURCONTRACT = "conm_purcontract";

	private static final String CONM_SALCONTRACT = "conm_salcontract";
	
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        if(e.getFormShowParameter()!=null){
        	String appId=e.getFormShowParameter().getServiceAppId();
            // The event source is cast to BaseShowParameter to get the form id sent to the license
            // check.
            String formId = ((BaseShowParameter) e.getSource()).getFormId();
            Map<String, Object> result = LicenseHelper.checkLicense(appId, formId);
            // Boolean.TRUE.equals treats a missing or null "isCancel" entry as allowed, so only an
            // explicit true cancels opening.
            if (Boolean.TRUE.equals(result.get("isCancel"))) {
                e.setCancelMessage((String) result.get("cancelMessage"));
                e.setCancel(true);
                return;
            }
        }
	}


	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Listeners are added only for controls present on this view, so a layout lacking one of
		// them does not fail.
		if(this.getView().getControl("preconditiondesc")!=null){
			this.addClickListeners(new String[]{"preconditiondesc"});
		}
		if(this.getView().getControl("ctlsrcconditondesc")!=null){
			this.addClickListeners(new String[]{"ctlsrcconditondesc"});
		}
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c =  (Control)evt.getSource();
		// Both checks run independently; each key opens the editor in its own mode, CONTROL for
		// the row's control condition and SOURCE for the source filter.
		if(c.getKey().equalsIgnoreCase("preconditiondesc")){
			this.showCondition(OpenSource.CONTROL);
		}
		if(c.getKey().equalsIgnoreCase("ctlsrcconditondesc")){
			this.showCondition(OpenSource.SOURCE);
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Null-safe check: an unset "ispreset" leaves the unaudit button enabled.
		if(Boolean.TRUE.equals(this.getModel().getValue("ispreset"))){
			
			this.getView().setEnable(false, new String[]{"bar_unaudit"});
		}
	}
	
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first change's new value is kept; the two description cases use it to decide
		// whether to clear.
		Object newValue = changeSet[0].getNewValue();
		// Nothing runs unless CommonUtils.isRealChanged accepts the first change.
		if(CommonUtils.isRealChanged(changeSet[0])) {
			switch(key){
			case "pricecontrolscheme":
				// Each changed row is handled on its own: its six condition fields are cleared
				// first, then a default source filter is written if one applies.
				for(int j = 0; j < changeSet.length; j++){
					int row = changeSet[j].getRowIndex();
					DynamicObject priceControlScheme = (DynamicObject)this.getModel().getValue("pricecontrolscheme", row);
					this.getModel().setValue("preconditiondesc", null, row);
					this.getModel().setValue("preconditionjson", null, row);
					this.getModel().setValue("preconditionjson_tag", null, row);
					this.getModel().setValue("ctlsrcconditondesc", null, row);
					this.getModel().setValue("ctlsrcconditon_tag", null, row);
					this.getModel().setValue("ctlsrcconditon", null, row);
					if(priceControlScheme != null){
						DynamicObject priceSourceEntity = priceControlScheme.getDynamicObject("controlsource");
						if(priceSourceEntity != null){					
							try {
								// Any failure from here on, including this cast of the primary
								// key, is caught below.
								String entityId = (String )priceSourceEntity.getPkValue();
								IDataModel model = this.getModel();
								// For example, a source entity of "pm_purpricelist" takes this
								// branch: the price list filter JSON goes into ctlsrcconditon_tag
								// and its readable text into ctlsrcconditondesc.
								if(SM_SALEPRICELIST.equals(entityId) || PM_PURPRICELIST.equals(entityId)){
									String priceListFilterJson = AdvancedPricingHelper.getPriceListFilterJson();
									model.setValue("ctlsrcconditondesc", AdvancedPricingHelper.getConditionExprDesc(priceListFilterJson), row);
									model.setValue("ctlsrcconditon_tag", priceListFilterJson, row);
									
								} else if(CONM_PURCONTRACT.equals(entityId) || CONM_SALCONTRACT.equals(entityId)){
									String contractFilterJson = AdvancedPricingHelper.getContractFilterJson();
									model.setValue("ctlsrcconditondesc", AdvancedPricingHelper.getConditionExprDesc(contractFilterJson), row);
									model.setValue("ctlsrcconditon_tag", contractFilterJson, row);
								} else {
									// For other entities the entity type decides: base data gets a
									// filter only if it has an "enable" field, a bill only if it
									// has "billstatus"; any other type leaves the row cleared.
									MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
									if(dataEntityType instanceof BasedataEntityType){
										IDataEntityProperty enable = dataEntityType.findProperty("enable");
										if(enable != null){
											String baseDataFilterJson = AdvancedPricingHelper.getBaseDataFilterJson();
											model.setValue("ctlsrcconditondesc", AdvancedPricingHelper.getConditionExprDesc(baseDataFilterJson), row);
											model.setValue("ctlsrcconditon_tag", baseDataFilterJson, row);
										}	
									}else if(dataEntityType instanceof BillEntityType){
										
										IDataEntityProperty billStatus = dataEntityType.findProperty("billstatus");
										if(billStatus != null){
											String billFilterJson = AdvancedPricingHelper.getBillFilterJson();
											model.setValue("ctlsrcconditondesc", AdvancedPricingHelper.getConditionExprDesc(billFilterJson), row);
											model.setValue("ctlsrcconditon_tag", billFilterJson, row);
										}
									}
								}
							} catch (Exception ea) {
								// Only logged at info; the row keeps the cleared condition fields
								// and the change is not rejected.
								logger.info("scheme sourcefilter tansfer fail");
							}
						}
					}
				}				
				break;
			case "preconditiondesc":
				// Uses the changed row from the change set.
				int row = changeSet[0].getRowIndex();
				// Blanking the description also drops the stored condition JSON, so no condition
				// stays active without its text.
				if(newValue == null || "".equals(newValue)){
					this.getModel().setValue("preconditionjson_tag", null,row);
					this.getModel().setValue("preconditionjson", null,row);
				}
				break;
			case "ctlsrcconditondesc":
				int sourceRow = changeSet[0].getRowIndex();
				if(newValue == null || "".equals(newValue)){
					this.getModel().setValue("ctlsrcconditon_tag", null,sourceRow);
					this.getModel().setValue("ctlsrcconditon", null,sourceRow);
				}
				break;
			}
		}
		
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		// The action id is the description key set in showConditionForm; getName turns it into the
		// JSON field, e.g. "ctlsrcconditondesc" gives "ctlsrcconditon_tag", and the action id
		// itself becomes the description target.
		this.receiveCondition((String) e.getReturnData(), "entryentity",
				OpenSource.getName(e.getActionId()), e.getActionId());
	}
	
	private void showCondition(OpenSource source){
		// Works on the entry's current row; with no control scheme there a tip is shown and no
		// editor opens.
		int row = this.getModel().getEntryCurrentRowIndex("entryentity");
		DynamicObject priceControlscheme = (DynamicObject)this.getModel().getValue("pricecontrolscheme", row);
		if(priceControlscheme != null){
			// The scheme field read depends on the mode: "controlentity" for CONTROL and
			// "controlsource" for SOURCE; its "number" is used as the entity id for metadata.
			DynamicObject quoteentity = priceControlscheme.getDynamicObject(source.source);
			String number = quoteentity.getString("number");
			MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(number);
			// The row's saved JSON is passed in so the editor opens with the existing condition.
			String conditionJson = (String )this.getModel().getValue(source.valueField, row);
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(dataEntityType);
			TreeNode treeNode = EntityParseHelper.buildBillTreeNodes(parameter);
			// The entity's field tree is serialized to JSON so it can travel as a custom parameter
			// of the editor form.
			String flsNodes = SerializationUtils.toJsonString(treeNode);
			this.showConditionForm(conditionJson,dataEntityType.getName(),flsNodes,source.descField);
		}else{
			this.getView().showTipNotification(ResManager.loadKDString("请先选择限价方案。", "PriceControlStrategyPlugin_0", "mpscmm-msbd-pricemodel", new Object[0]));
		}

	}
	private void showConditionForm(String conditionJson, String entityNumber, String fieldNodes,String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_condition");
		showParameter.getCustomParams().put("formula", conditionJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		// The description key becomes the callback action id, which is all closedCallBack has to
		// tell the two modes apart.
		showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}
	
	/**
	 * A blank result leaves the row unchanged, so closing the editor without a condition keeps the
	 * prior values.
	 */
	private void receiveCondition(String conditionJson, String entryEntityKey,
			String conditionFldKey, String descFldKey) {
		
		if (StringUtils.isNotBlank(conditionJson)) {
			// The description stored is CRCondition's own expression text, parsed from the
			// returned JSON.
			CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
			String exprTran = condition.getExprDesc();
			// The row is read again at close time, not carried through the callback, so it is the
			// row current when the editor closes.
			int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
			this.getModel().setValue(conditionFldKey, conditionJson, row);
			this.getModel().setValue(descFldKey, exprTran, row);
		}
		
	}
	
	/**
	 * Each constant binds a description field, the JSON field it edits and the scheme field that
	 * names the entity to build conditions on.
	 */
	public static enum OpenSource {
		SOURCE("ctlsrcconditondesc", "ctlsrcconditon_tag", "controlsource"), CONTROL("preconditiondesc", "preconditionjson_tag", "controlentity");

		/**
		 * Arguments come in the order description, value, source, unlike the field declarations
		 * below.
		 */
		OpenSource(String descFieldParam, String valueFieldParam, String sourceParam) {
			this.descField = descFieldParam;
			this.valueField = valueFieldParam;
			this.source = sourceParam;
		}

		private String valueField;

		private String descField;

		private String source;

		/**
		 * Linear search by description key, returning the paired value field, e.g.
		 * "preconditiondesc" gives "preconditionjson_tag"; any other key yields null.
		 */
		public static String getName(String descField) {
			String name = null;
			for (OpenSource source : OpenSource.values()) {
				if (source.descField.equals(descField)) {
					name = source.valueField;
					break;
				}
			}
			return name;
		}

	}
}
