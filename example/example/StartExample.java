// The start example: does the host's part through the stand-in in stubs/ (a little host data, open forms, act)
// and prints what the views show and what the operations answer.
package example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Runs the quote forms in one pass. Later steps rely on the organisation saved and the scheme
 * filled in earlier.
 */
public class StartExample {
    public static void main(String[] args) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("number", "HQ");
        org.set("name", "Head office");
        DataStore.save(org);
        // The organisation is saved first so getPkValue has a key to cast to Long. That key
        // becomes the request's org id before the scheme prints its org field.
        RequestContext.get().setOrgId((Long) org.getPkValue());

        FormView strategyList = Host.openList("plat_quotestrategy");
        System.out.println("Quote strategy list opened: " + !strategyList.isClosed() + ", message: " + strategyList.getCancelMessage());

        FormView scheme = Host.openForm("plat_quotescheme");
        System.out.println("New quote scheme: org " + scheme.getModel().getValue("org") + ", 'use' enabled: " + scheme.isEnabled("use"));
        // Clicked while no price source bill is set, so the tips printed next show the form's
        // answer to that case.
        scheme.click("sourcesetting");
        System.out.println("Condition setting without a price source bill: " + scheme.tips);
        scheme.getModel().setValue("number", "QS-001");
        scheme.getModel().setValue("name", "Sales price scheme");
        scheme.getModel().setValue("pricesourceentity", "plat_quotelog");
        scheme.getModel().setValue("quoteentity", "plat_quotefactor");
        // The result row is left without a quote field, so the submit below prints the messages
        // for that case.
        scheme.getModel().createNewEntryRow("entryresult");
        System.out.println("Submit of a result row without a quote field: " + scheme.invokeOperation("submit").getMessages());

        DynamicObject strategy = BusinessDataServiceHelper.newDynamicObject("plat_quotestrategy");
        // One entry row points at the scheme's in-form data entity. No termination is set, which
        // is the case the printout names.
        strategy.getDynamicObjectCollection("entryentity").addNew().set("quotescheme", scheme.getModel().getDataEntity());
        System.out.println("Strategy submit without a termination: " + Host.invokeOperation("submit", "plat_quotestrategy", strategy).getMessages());

        FormShowParameter sign = Host.showParameter("plat_quotesignsetting");
        // A JSON array of [caption, value] pairs, the shape DynamicEnum.accept takes per pair.
        sign.setCustomParam("priceresultfieldlist", "[[\"Price\",\"price\"],[\"Amount\",\"amount\"]]");
        FormView signSetting = Host.openForm(sign);
        // Both listed values are chosen as one comma-separated string before OK is clicked. The
        // return data and closed state are printed next.
        signSetting.getModel().setValue("priceresultfieldlist", "price,amount");
        signSetting.click("btnok");
        System.out.println("Quote sign setting returned " + signSetting.getReturnData() + ", closed: " + signSetting.isClosed());
    }
}
