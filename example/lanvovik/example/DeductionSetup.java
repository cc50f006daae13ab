// The host: plays the part of the web application that runs the entity classes in a faces request,
// here on the stand-ins under stubs/. It sets up two deductions, saves them and prints what is stored.
package lanvovik.example;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import faces.PageFlowRequest;

import lanvovik.model.entities.hcmdedEOImpl;
import lanvovik.model.entities.hcmdedsalEOImpl;

import oracle.jbo.AttributeList;
import oracle.jbo.RowIterator;
import oracle.jbo.domain.Number;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityImpl;

public class DeductionSetup {
    public static void main(String[] args) {
        // The map stays live after the request is made, so the put before the update below reaches
        // the next post without a new request; the test expects the string values for location and
        // user to come back as Integers.
        Map<String, Object> pageFlowScope = new HashMap<>();
        pageFlowScope.put("GLBL_HO_ORG_ID", "01");
        pageFlowScope.put("GLBL_APP_CLD_ID", "0000");
        pageFlowScope.put("GLBL_APP_SERV_LOC", "1");
        pageFlowScope.put("GLBL_APP_USR", "7");
        pageFlowScope.put("GLBL_APP_USR_ORG", "02");
        // Creation reads the scope through this request, so the request must exist before any row
        // is made; after release, creation throws a NullPointerException, as the test checks.
        PageFlowRequest request = new PageFlowRequest(pageFlowScope);

        // Both deductions are inserted at once with user 7 as creator; their different DocIds keep
        // their salary heads and slabs apart.
        hcmdedEOImpl fund = deduction("DOC-1", "PF", "Provident fund", "1800");
        hcmdedEOImpl tax = deduction("DOC-2", "PT", "Professional tax", "200");
        salaryHead(fund, "BASIC");
        salaryHead(fund, "DA");
        salaryHead(tax, "BASIC");
        // Copying these five values from tax lets tax's slab accessor find the slab; fund, which
        // differs among them only in DocId, finds none, as the test checks.
        AttributeList slab = new AttributeList();
        for (String name : List.of("CldId", "SlocId", "HoOrgId", "OrgId", "DocId")) {
            slab.setAttribute(name, tax.getAttribute(name));
        }
        slab.setAttribute("SlabId", "S1");
        EntityDefImpl.findDefObject("lanvovik.model.entities.hcmdedslabEO").createInstance(slab).post();

        // Switching the user before the update makes the modification stamp 8 while the creator
        // stays 7.
        pageFlowScope.put("GLBL_APP_USR", "8");
        // The set turns the posted, unmodified row into a modified one, so this post runs an
        // update; without a change the post would write nothing.
        fund.setMiscEmpPerc(new Number("12"));
        fund.post();
        print(fund);
        print(tax);

        // The salary head key takes its parts in its own order, with SalId fifth and DocId last;
        // built in the deduction's order, the lookup returns null and the next line throws.
        hcmdedsalEOImpl head = (hcmdedsalEOImpl) hcmdedsalEOImpl.getDefinitionObject().findByPrimaryKey(
            hcmdedsalEOImpl.createPrimaryKey(fund.getCldId(), fund.getSlocId(), fund.getHoOrgId(), fund.getOrgId(), "DA",
                                             fund.getDocId()));
        System.out.println("Found by key: salary head " + head.getSalId() + " of " + head.gethcmded().getDedDesc());
        // Removal alone already hides the row from lookups and accessors; the post then drops it
        // from the table and the definition's rows, so the last print lists only BASIC under fund.
        head.remove();
        head.post();
        System.out.println("After removing it:");
        print(fund);
        request.release();
    }

    /**
     * Posts right away, so the row is in the table under its key before any salary head is tied to
     * it.
     */
    private static hcmdedEOImpl deduction(String docId, String dedId, String description, String amount) {
        AttributeList values = new AttributeList();
        values.setAttribute("DocId", docId);
        values.setAttribute("DedId", dedId);
        values.setAttribute("DedDesc", description);
        values.setAttribute("DedAmt", new BigDecimal(amount));
        hcmdedEOImpl deduction = (hcmdedEOImpl) hcmdedEOImpl.getDefinitionObject().createInstance(values);
        deduction.post();
        return deduction;
    }

    /**
     * The head is tied before its post, so the join values copied from the deduction are in place
     * when it is first stored.
     */
    private static void salaryHead(hcmdedEOImpl deduction, String salId) {
        AttributeList values = new AttributeList();
        values.setAttribute("SalId", salId);
        hcmdedsalEOImpl head = (hcmdedsalEOImpl) hcmdedsalEOImpl.getDefinitionObject().createInstance(values);
        head.sethcmded(deduction);
        head.post();
    }

    /**
     * The first line shows the copy saved at the last post, or null when nothing is stored under
     * the key; the loops walk live rows found by the accessors, posted or not, skipping removed
     * ones.
     */
    private static void print(hcmdedEOImpl deduction) {
        System.out.println("Deduction as stored: " + hcmdedEOImpl.getDefinitionObject().getStoredRow(
            hcmdedEOImpl.createPrimaryKey(deduction.getCldId(), deduction.getDocId(), deduction.getSlocId(),
                                          deduction.getHoOrgId(), deduction.getOrgId(), deduction.getDedId())));
        for (RowIterator heads = deduction.gethcmdedsal(); heads.hasNext(); ) {
            System.out.println("  salary head " + ((hcmdedsalEOImpl) heads.next()).getSalId());
        }
        for (RowIterator slabs = deduction.gethcmdedslab(); slabs.hasNext(); ) {
            EntityImpl slab = slabs.next();
            System.out.println("  slab " + slab.getAttribute("SlabId"));
        }
    }
}
