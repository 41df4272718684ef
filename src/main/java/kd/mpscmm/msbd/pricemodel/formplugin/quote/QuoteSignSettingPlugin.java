/*
 * Lets the user pick termination signs from a list of price-result fields passed in by the calling
 * form, then hands the chosen signs and their descriptions back to that form. registerListener
 * wires clicks on the list and the OK button. afterCreateNewData parses the "priceresultfieldlist"
 * custom parameter (through resolve) into combo items and preselects either the incoming "sign"
 * parameter or the first entry. The OK click runs confirm, which parses the same parameter again
 * to map the selected values to descriptions before returning them and closing.
 */
package kd.mpscmm.msbd.pricemodel.formplugin.quote;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.pricemodel.common.enums.DynamicEnum;

public class QuoteSignSettingPlugin extends AbstractBillPlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        if(getView().getControl("priceresultfieldlist")!=null){
            this.addClickListeners("priceresultfieldlist");
        }
        Button btOK = getView().getControl("btnok");
        if(btOK != null){
            this.addClickListeners("btnok");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        // The control key is lowercased before comparing, so "btnOK" or "BtnOk" still trigger
        // confirm.
        if("btnok".equals(c.getKey().toLowerCase())){
            confirm(evt);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        //做解析
        List<String[]> list = resolve();

        ComboEdit edit = getView().getControl("priceresultfieldlist");
        List<ComboItem> items = new ArrayList<>(list.size());
        // Each parsed entry is fed to a DynamicEnum built over items, which is how the combo
        // options are produced from the parameter list.
        list.forEach(new DynamicEnum(items));
        edit.setComboItems(items);

        // The options are set before this check, so with an empty list the combo is just empty and
        // no default value is written.
        if(list.size() == 0){
            this.getView().showTipNotification(ResManager.loadKDString("当前取价方案中没有作为取价结果的字段", "QuoteSignSettingPlugin_0", "scmc-plat-formplugin", new Object[0]));
            return;
        }
        FormShowParameter showParameter = this.getView().getFormShowParameter();

        String sign = (String)showParameter.getCustomParam("sign");

        if(StringUtils.isNotEmpty(sign)){//有数据
            getModel().setValue("priceresultfieldlist", sign);
        } else {//没数据必须有一条默认数据
            // With no incoming sign, the second element of the first parsed entry becomes the
            // default selection.
            getModel().setValue("priceresultfieldlist", list.get(0)[1]);
        }
    }


    private void confirm(EventObject evt){
        Map<String, Object> map = new HashMap<>();
        //终止标志字段 可以为空
        if(getModel().getValue("priceresultfieldlist") == null || "".equals(getModel().getValue("priceresultfieldlist"))){
            map.put("terminationsigndesc", null);
            map.put("terminationsign", null);
            getView().returnDataToParent(map);
            getView().close();
        }
        //终止标志描述
        List<String[]> list = resolve();//前端界面的
        List<ComboItem> items = new ArrayList<>(list.size());
        // The combo items are rebuilt here from the show parameter so sign values can be mapped to
        // their descriptions.
        list.forEach(new DynamicEnum(items));

        //点击确认按钮之后重新赋值
        if(getModel().getValue("priceresultfieldlist") != null){

            String[] signs = getModel().getValue("priceresultfieldlist").toString().split(",");
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < signs.length; i++) {
                // Selected signs that DynamicEnum cannot resolve are skipped, so the description
                // holds only known entries.
                String value = new DynamicEnum(items).getValue(signs[i]);
                if(value != null){
                    builder.append(value).append(',');
                }
            }

            // If no selected sign resolves to a description, nothing is returned and the form
            // stays open.
            if(StringUtils.isEmpty(builder.toString())){
                return;
            }
            String signstr = getModel().getValue("priceresultfieldlist").toString();
            List<String> signList = new ArrayList<>();
            if (StringUtils.isNotEmpty(signstr)) {
                String[] signArray = signstr.split(",");
                // Empty segments are dropped, so a stored value like "a,,b" returns as "a,b".
                for (String sign : signArray) {
                    if (StringUtils.isNotEmpty(sign)) {
                        signList.add(sign);
                    }
                }
            }

            // Removes the trailing comma added in the loop; for example, "Price,Tax," becomes
            // "Price,Tax".
            map.put("terminationsigndesc", builder.toString().substring(0, builder.lastIndexOf(",")));
            map.put("terminationsign", String.join(",", signList));



            getView().returnDataToParent(map);
            getView().close();
        }
    }


    private List<String[]> resolve(){
        FormShowParameter showParameter = this.getView().getFormShowParameter();

        String priceresultfieldlist = (String)showParameter.getCustomParam("priceresultfieldlist");

        // The parameter is read as a JSON list of string arrays, one array per selectable field.
        return SerializationUtils.fromJsonStringToList(priceresultfieldlist, String[].class);
    }

}
