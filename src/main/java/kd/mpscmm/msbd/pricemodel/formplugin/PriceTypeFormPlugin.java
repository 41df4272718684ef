package kd.mpscmm.msbd.pricemodel.formplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.DirtyManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.permission.formplugin.util.PermFormCommonUtil;

public class PriceTypeFormPlugin extends AbstractFormPlugin {

    @Override
    public  void beforeClosed(BeforeClosedEvent e) {
		// Closing with unsaved changes is cancelled and a confirm box is shown, unless the page
		// cache flag says the last operation was a save and nothing was edited after it.
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		DirtyManager manager = new DirtyManager(model);
		if(manager.isDirty() && !"1".equals(this.getPageCache().get("ingoreditry"))){
			e.setCancel(true);
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("close", this);
            Map<Integer, String> btnNameMaps = new HashMap<>();
            // Cancel is labelled to go back and save, Yes to exit without saving; confirmCallBack
            // acts on Yes only.
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回保存", "PriceTypeFormPlugin_0", "bd-sbd-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "PriceTypeFormPlugin_1", "bd-sbd-formplugin", new Object[0]));
            this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？ 若不保存，将丢失这些更改", "PriceTypeFormPlugin_2", "bd-sbd-formplugin", new Object[0])
            				, "", MessageBoxOptions.OKCancel, ConfirmTypes.Save, confirmCallBacks, btnNameMaps); 
		}
    }
    
    public void confirmCallBack(MessageBoxClosedEvent mbce) {
        String callBackId = mbce.getCallBackId();
        
        switch(callBackId){
        case "close":
        	// Only Yes closes the form; any other result leaves it open with its changes.
        	if (mbce.getResult() == MessageBoxResult.Yes) {
                PermFormCommonUtil.closeClientForm(this.getView());   
            }
        	break;
        default:
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    	super.afterDoOperation(afterDoOperationEventArgs);
    	// A successful save sets the flag so the next close skips the prompt; any other operation
    	// or a failed save clears it again.
    	if("save".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
    		this.getPageCache().put("ingoreditry", "1");
    	}else{
    		this.getPageCache().put("ingoreditry", "0");
    	}
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    	super.propertyChanged(e);
    	// An edit after the save is unsaved again, so the next close asks.
    	this.getPageCache().put("ingoreditry", "0");
    }
}
