// Stand-in for the platform's report server access to stored reports: reads reports and report views and saves their outputs in the content manager.
package com.norbevia.standin.reports;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.AnyTypeProp;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.LanguageProp;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

/**
 * Finds the specification a stored report runs (a report, or the report a report view is based on),
 * and saves a run's output as a new report version with its output under the object run.
 */
final class ReportObjects {

    private static final PropEnum[] REPORT_PROPS = { PropEnum.searchPath, PropEnum.storeID, PropEnum.defaultName,
        PropEnum.objectClass, PropEnum.specification, PropEnum.parameters, PropEnum.base };

    /** A stored report to run: the object asked for and the specification and parameter values it runs with. */
    static final class StoredReport {
        final BaseClass object;
        final String specification;
        /** The values saved with the report, then those saved with the view (they win). */
        final ParameterValue[] savedParameters;

        StoredReport(BaseClass object, String specification, ParameterValue[] savedParameters) {
            this.object = object;
            this.specification = specification;
            this.savedParameters = savedParameters;
        }
    }

    private ReportObjects() {
    }

    /** The report (or report view) at the path, with what it runs. */
    static StoredReport find(ContentManagerServiceClientPort cm, String path)
            throws SDKClientException, EMFSecurityException {
        BaseClass object = queryOne(cm, path);
        if (object instanceof AuthoredReport) {
            AuthoredReport report = (AuthoredReport) object;
            return new StoredReport(object, specificationOf(report, path),
                    report.getParameters() == null ? null : report.getParameters().getValue());
        }
        if (object instanceof ReportView) {
            ReportView view = (ReportView) object;
            BaseClass[] bases = view.getBase() == null ? null : view.getBase().getValue();
            String basePath = bases == null || bases.length == 0 ? null : pathOf(bases[0]);
            if (basePath == null) {
                throw new SDKClientException("The report view at " + path + " is based on no report.");
            }
            BaseClass base = queryOne(cm, basePath);
            if (!(base instanceof AuthoredReport)) {
                throw new SDKClientException("The report view at " + path + " is based on " + basePath
                        + ", which is no report.");
            }
            AuthoredReport report = (AuthoredReport) base;
            ParameterValue[] saved = ObjectModelUtil.mergeParameters(
                    report.getParameters() == null ? null : report.getParameters().getValue(),
                    view.getParameters() == null ? null : view.getParameters().getValue());
            return new StoredReport(object, specificationOf(report, basePath), saved);
        }
        throw new SDKClientException("The object at " + path + " is a " + className(object)
                + "; only reports and report views can be run.");
    }

    /**
     * Saves an output as a new report version (holding the specification run) under the parent,
     * with one output of the format.
     *
     * @return the new report version, with its search path and store id
     */
    static BaseClass saveOutput(ContentManagerServiceClientPort cm, String parentPath, String specification,
            String format, String locale, byte[] data) throws SDKClientException, EMFSecurityException {
        AddOptions options = new AddOptions();
        options.setReturnProperties(new PropEnum[] { PropEnum.searchPath, PropEnum.storeID });
        options.setUpdateAction(UpdateActionEnum.fail);

        ReportVersion version = new ReportVersion();
        AnyTypeProp spec = new AnyTypeProp();
        spec.setValue(specification);
        version.setSpecification(spec);
        BaseClass added = cm.add(parentPath, version, options);
        String versionPath = added == null ? null : pathOf(added);
        if (versionPath == null) {
            throw new SDKClientException("The content manager gave no path for the report version added under " + parentPath + ".");
        }

        Output output = new Output();
        NmtokenProp formatProp = new NmtokenProp();
        formatProp.setValue(format);
        output.setFormat(formatProp);
        LanguageProp localeProp = new LanguageProp();
        localeProp.setValue(locale);
        output.setLocale(localeProp);
        Base64BinaryMIMEProp dataProp = new Base64BinaryMIMEProp();
        dataProp.setValue(data);
        output.setData(dataProp);
        AddOptions outputOptions = new AddOptions();
        outputOptions.setDataEncoding(EncodingEnum.base64);
        outputOptions.setReturnProperties(new PropEnum[] { PropEnum.searchPath, PropEnum.storeID });
        outputOptions.setUpdateAction(UpdateActionEnum.fail);
        cm.add(versionPath, output, outputOptions);
        return added;
    }

    /** The object's store-id path, else its search path; null if it has neither. */
    static String pathOf(BaseClass object) {
        if (object.getStoreID() != null && object.getStoreID().getValue() != null) {
            return ObjectModelUtil.getSearchPath(object.getStoreID().getValue()).get_value();
        }
        return object.getSearchPath() == null ? null : object.getSearchPath().getValue();
    }

    private static BaseClass queryOne(ContentManagerServiceClientPort cm, String path)
            throws SDKClientException, EMFSecurityException {
        BaseClass[] found = cm.query(path, REPORT_PROPS, new Sort[0], new QueryOptions());
        if (found == null || found.length == 0 || found[0] == null) {
            throw new SDKClientException("There is no report at " + path + ".");
        }
        return found[0];
    }

    private static String specificationOf(AuthoredReport report, String path) throws SDKClientException {
        String specification = report.getSpecification() == null ? null : report.getSpecification().getValue();
        if (specification == null || specification.trim().length() == 0) {
            throw new SDKClientException("The report at " + path + " has no specification.");
        }
        return specification;
    }

    private static String className(BaseClass object) {
        if (object.getObjectClass() != null && object.getObjectClass().getValue() != null) {
            return object.getObjectClass().getValue().getValue();
        }
        return object.getClass().getSimpleName();
    }
}
