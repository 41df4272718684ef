// Stand-in for the host platform: opens forms from their metadata with their plug-ins, and runs operations with the
// operation plug-ins and validators their metadata lists. The host's part (tests, the example) starts here.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class Host {
    /** Empties the store and the permissions, and logs in the given user at the given org. */
    public static void reset(String userId, long orgId) {
        DataStore.clear();
        PermissionServiceHelper.clear();
        RequestContext.get().setUserId(userId);
        RequestContext.get().setOrgId(orgId);
    }

    /** The show parameter of a form's kind, carrying its app id. */
    public static FormShowParameter showParameter(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        String kind = type.getMetadata().get("kind").getAsString();
        FormShowParameter p = type instanceof BasedataEntityType ? new BaseShowParameter()
                : "report".equals(kind) ? new ReportShowParameter() : new FormShowParameter();
        p.setFormId(formId);
        p.setAppId(type.getAppId());
        return p;
    }

    /** Opens a form on new data. */
    public static FormView openForm(String formId) {
        return openForm(showParameter(formId));
    }

    /** Opens a form on a saved record. */
    public static FormView openForm(String formId, Object pk) {
        FormShowParameter p = showParameter(formId);
        p.setPkId(pk);
        return openForm(p);
    }

    /** Opens the list of an entity with its list plug-ins. */
    public static FormView openList(String entity) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(entity);
        p.setAppId(EntityMetadataCache.getDataEntityType(entity).getAppId());
        return open(p, EntityMetadataCache.getDataEntityType(entity), "listPlugins");
    }

    public static FormView openForm(FormShowParameter p) {
        return open(p, EntityMetadataCache.getDataEntityType(p.getFormId()), "plugins");
    }

    private static FormView open(FormShowParameter p, MainEntityType type, String pluginKind) {
        FormView view = new FormView(type, p);
        for (Object plugin : instances(type.getMetadata(), pluginKind)) {
            ((AbstractFormPlugin) plugin).setView(view);
            view.plugins.add((AbstractFormPlugin) plugin);
        }
        view.plugins.forEach(plugin -> plugin.registerListener(new EventObject(view)));
        PreOpenFormEventArgs open = new PreOpenFormEventArgs(p);
        view.plugins.forEach(plugin -> plugin.preOpenForm(open));
        if (open.isCancel()) {
            view.cancelMessage = open.getCancelMessage();
            view.closed();
            return view;
        }
        if (p instanceof ListShowParameter) {
            return view;
        }
        view.loadData();
        return view;
    }

    /**
     * Runs an operation: the status check of submit/audit/unaudit, then the listed operation plug-ins
     * (onPreparePropertys, onAddValidators) and validators; saves the data (with its new status) when no error.
     */
    public static ValidateResultCollection invokeOperation(String operateKey, String entity, DynamicObject... objects) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<AbstractValidator> validators = new ArrayList<>();
        for (Object instance : instances(type.getMetadata().getAsJsonObject("operations"), operateKey)) {
            if (instance instanceof AbstractOperationServicePlugIn) {
                ((AbstractOperationServicePlugIn) instance).onPreparePropertys(new PreparePropertysEventArgs());
                ((AbstractOperationServicePlugIn) instance).onAddValidators(new AddValidatorsEventArgs(validators));
            } else {
                validators.add((AbstractValidator) instance);
            }
        }
        ExtendedDataEntity[] data = new ExtendedDataEntity[objects.length];
        ValidateResultCollection results = new ValidateResultCollection();
        String from = "audit".equals(operateKey) ? "B" : "unaudit".equals(operateKey) ? "C" : null;
        boolean hasStatus = type.findProperty("status") != null;
        for (int i = 0; i < objects.length; i++) {
            data[i] = new ExtendedDataEntity(objects[i], i);
            if (hasStatus && from != null && !from.equals(objects[i].getString("status"))) {
                results.getMessages().add(new ValidationErrorInfo(i, ErrorLevel.Error, "Data status must be " + from + " to " + operateKey + "."));
            }
        }
        for (AbstractValidator validator : validators) {
            validator.initialize(data, operateKey, new ValidateContext(results));
            validator.validate();
        }
        if (results.errorSize() == 0) {
            String to = "submit".equals(operateKey) ? "B" : "audit".equals(operateKey) ? "C" : "unaudit".equals(operateKey) ? "A" : null;
            for (DynamicObject obj : objects) {
                if (hasStatus && to != null) {
                    obj.set("status", to);
                }
                DataStore.save(obj);
            }
        }
        return results;
    }

    private static List<Object> instances(JsonObject metadata, String key) {
        List<Object> instances = new ArrayList<>();
        if (metadata != null && metadata.has(key)) {
            for (JsonElement name : metadata.getAsJsonArray(key)) {
                try {
                    instances.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + name, e);
                }
            }
        }
        return instances;
    }
}
