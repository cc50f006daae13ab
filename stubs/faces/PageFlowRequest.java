// Stand-in for the faces request in which the web application runs the entity classes; it is not
// that runtime. While it is current, #{pageFlowScope.NAME} resolves from the map the host fills,
// through the EL implementation that the build takes from Maven Central.
package faces;

import java.util.Map;

import javax.el.ELContext;
import javax.el.ELManager;
import javax.el.ExpressionFactory;
import javax.faces.application.Application;
import javax.faces.application.ApplicationWrapper;
import javax.faces.context.FacesContextWrapper;

public class PageFlowRequest extends FacesContextWrapper {
    private final ELManager el = new ELManager();
    private final Application application = new ApplicationWrapper(null) {
        @Override
        public ExpressionFactory getExpressionFactory() {
            return ELManager.getExpressionFactory();
        }
    };

    /** Makes a request current on this thread, whose pageFlowScope is the given map. */
    public PageFlowRequest(Map<String, Object> pageFlowScope) {
        super(null);
        el.defineBean("pageFlowScope", pageFlowScope);
        setCurrentInstance(this);
    }

    @Override
    public ELContext getELContext() {
        return el.getELContext();
    }

    @Override
    public Application getApplication() {
        return application;
    }

    /** Ends the request: FacesContext.getCurrentInstance() is null again. */
    @Override
    public void release() {
        setCurrentInstance(null);
    }
}
