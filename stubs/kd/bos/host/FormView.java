// Stand-in for the host platform: an open form: model, controls, plug-ins, and what it shows (tips, confirms, shown
// forms, visible and enabled states, data returned, closed). Its public actions are the user's.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class FormView implements IFormView {
    public static final String CLICK = "click";
    public static final String ITEM_CLICK = "itemclick";

    /** A confirm shown to the user. */
    public static class Confirm {
        public final String message;
        public final ConfirmCallBackListener listener;
        public final Map<Integer, String> buttonNames;

        Confirm(String message, ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
            this.message = message;
            this.listener = listener;
            this.buttonNames = buttonNames;
        }
    }

    private final MainEntityType type;
    private final FormShowParameter showParameter;
    private final AbstractFormDataModel model;
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, List<AbstractFormPlugin>> listeners = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    public final List<String> tips = new ArrayList<>();
    public final List<Confirm> confirms = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    private ReportQueryParam queryParam = new ReportQueryParam();
    private Object returnData;
    private boolean closed;
    String cancelMessage;

    FormView(MainEntityType type, FormShowParameter showParameter) {
        this.type = type;
        this.showParameter = showParameter;
        this.model = new AbstractFormDataModel(type, e -> plugins.forEach(p -> p.beforePropertyChanged(e)),
                e -> plugins.forEach(p -> p.propertyChanged(e)));
        addFieldControls(type);
        JsonObject metadata = type.getMetadata();
        if (metadata.has("controls")) {
            for (JsonElement c : metadata.getAsJsonArray("controls")) {
                String kind = c.getAsJsonObject().get("type").getAsString();
                addControl(c.getAsJsonObject().get("key").getAsString(), "button".equals(kind) ? new Button()
                        : "filtergrid".equals(kind) ? new FilterGrid() : "markdown".equals(kind) ? new Markdown()
                        : "reportlist".equals(kind) ? new ReportList() : new Control());
            }
        }
    }

    private void addFieldControls(EntityType entityType) {
        for (DynamicProperty p : entityType.getProperties()) {
            if (p instanceof EntryProp) {
                addFieldControls(((EntryProp) p).getItemType());
            } else {
                addControl(p.getName(), p instanceof TextProp ? new TextEdit() : p instanceof ComboProp ? new ComboEdit()
                        : p instanceof BasedataProp ? new BasedataEdit() : new FieldEdit());
            }
        }
    }

    private void addControl(String key, Control control) {
        control.setKey(key);
        controls.put(key, control);
    }

    public void addListeners(String kind, AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            listeners.computeIfAbsent(kind + ":" + key, k -> new ArrayList<>()).add(plugin);
        }
    }

    private List<AbstractFormPlugin> listeners(String kind, String key) {
        return listeners.getOrDefault(kind + ":" + key, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // Records the confirm without its options, so the buttons it would offer are not kept,
        // whereas the platform shows a message box with the buttons the options name.
        confirms.add(new Confirm(message, listener, null));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // The detail, options and confirm type are dropped here; only the message, listener and
        // button names are kept.
        confirms.add(new Confirm(message, listener, buttonNames));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Opens nothing: the parameter is only recorded, so the shown form's own plug-ins never
        // run, unlike the platform, which opens the form.
        shownForms.add(parameter);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    @Override
    public void setEnable(Boolean enabled, String... keys) {
        for (String key : keys) {
            this.enabled.put(key, enabled);
        }
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    /**
     * Empty in this stub, whereas the platform pushes the current value of the keyed control to
     * the page.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void returnDataToParent(Object data) {
        // Only keeps the data for getReturnData. Unlike the platform, closing this view does not
        // hand it to a parent's closedCallBack; closeShownForm does that with its own argument
        // instead.
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** The user closes the form; a plug-in may cancel. */
    @Override
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(e));
        if (!e.isCancel()) {
            closed();
        }
    }

    public void closed() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The message of a cancelled open. */
    public String getCancelMessage() {
        return cancelMessage;
    }

    /**
     * The events after the open: new data (afterCreateNewData) or the saved record of the show parameter, a report
     * query param's filter values, beforeBindData, afterBindData. A test of a form whose open is refused starts here.
     */
    public void loadData() {
        if (showParameter.getPkId() != null) {
            // A saved record is loaded here without any plug-in event, while the platform fires
            // afterLoadData for it; afterCreateNewData runs only when the show parameter has no
            // primary key.
            model.setDataEntity(DataStore.get(type.getName(), showParameter.getPkId()));
        } else {
            plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(this)));
        }
        ReportQueryParam query = showParameter instanceof ReportShowParameter ? ((ReportShowParameter) showParameter).getReportQueryParam() : null;
        if (query != null) {
            model.beginInit();
            query.getFilter().getItems().forEach(model::setValue);
            model.endInit();
            queryParam = query;
        }
        model.setDataChanged(false);
        plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(this)));
        plugins.forEach(plugin -> plugin.afterBindData(new EventObject(this)));
    }

    public void focusRow(String entry, int row) {
        model.setEntryCurrentRowIndex(entry, row);
    }

    public void click(String key) {
        listeners(CLICK, key).forEach(p -> p.click(new EventObject(controls.get(key))));
    }

    public void itemClick(String toolbar, String item) {
        listeners(ITEM_CLICK, toolbar).forEach(p -> p.itemClick(new ItemClickEvent(controls.get(toolbar), item)));
    }

    /**
     * Opens the F7 list of a base data field and returns the rows it lists, or null when a plug-in cancelled it. With
     * keys, picks those of the listed rows and sets the field; a pick in a multi-select base data field also tells the
     * plug-ins through closedCallBack, with the field key.
     */
    public List<DynamicObject> pickF7(String key, Object... pks) {
        BasedataEdit edit = getControl(key);
        BasedataProp p = (BasedataProp) type.findProperty(key);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(p.getBaseEntityId());
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p, list);
        edit.getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(e));
        if (e.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        filters.add(list.getListFilterParameter().getFilter());
        if (list.isShowApproved() && EntityMetadataCache.getDataEntityType(p.getBaseEntityId()).findProperty("status") != null) {
            filters.add(new QFilter("status", "=", "C"));
        }
        List<DynamicObject> rows = DataStore.find(p.getBaseEntityId(), filters.toArray(new QFilter[0]));
        if (pks.length > 0) {
            List<String> keys = java.util.Arrays.stream(pks).map(DataStore::key).collect(Collectors.toList());
            ListSelectedRowCollection picked = new ListSelectedRowCollection();
            rows.stream().filter(r -> keys.contains(DataStore.key(r.getPkValue())))
                    .forEach(r -> picked.add(new ListSelectedRow(r.getPkValue(), r.getString("number"))));
            Object[] values = picked.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            if (p instanceof MulBasedataProp) {
                model.setValue(key, values);
                plugins.forEach(pl -> pl.closedCallBack(new ClosedCallBackEvent(key, picked)));
            } else {
                model.setValue(key, values.length == 0 ? null : values[0]);
            }
        }
        return rows;
    }

    /** Answers the last confirm shown. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.get(confirms.size() - 1).listener;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    /** Closes the last form shown from this one, returning data to its close call-back. */
    public void closeShownForm(Object data) {
        FormShowParameter shown = shownForms.get(shownForms.size() - 1);
        if (shown.getCloseCallBack() != null) {
            shown.getCloseCallBack().getPlugin().closedCallBack(new ClosedCallBackEvent(shown.getCloseCallBack().getActionId(), data));
        }
    }

    /** Runs an operation on the form's data: beforeDoOperation, the operation, afterDoOperation with its outcome. */
    public ValidateResultCollection invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(operateKey));
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        ValidateResultCollection result = Host.invokeOperation(operateKey, type.getName(), model.getDataEntity());
        OperationResult outcome = new OperationResult(result.errorSize() == 0);
        plugins.forEach(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operateKey, outcome)));
        return result;
    }

    /** Runs a report query over the model's filter values; the given rows are its result when verifyQuery passes. */
    public boolean query(List<Map<String, Object>> rows) {
        FilterInfo filter = new FilterInfo();
        type.getProperties().forEach(p -> filter.addFilterItem(p.getName(), model.getValue(p.getName())));
        queryParam.setFilter(filter);
        for (AbstractFormPlugin p : plugins) {
            if (!((AbstractReportFormPlugin) p).verifyQuery(queryParam)) {
                return false;
            }
        }
        reportList().setRows(rows);
        plugins.forEach(p -> ((AbstractReportFormPlugin) p).afterQuery(queryParam));
        return true;
    }

    /** Clicks a row of the report list (1 is the first). */
    public void clickReportRow(int row) {
        ReportList list = reportList();
        list.getRowClickListeners().forEach(l -> l.entryRowClick(new RowClickEvent(list, row)));
    }

    private ReportList reportList() {
        return (ReportList) controls.values().stream().filter(c -> c instanceof ReportList).findFirst().orElseThrow();
    }
}
