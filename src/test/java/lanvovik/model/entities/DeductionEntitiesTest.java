/*
 * Runs the two entity classes inside a PageFlowRequest built on a per-test scope map. The tests
 * check what creation takes from that scope, how post inserts, updates and deletes rows in the
 * definition's table, how accessors join rows, and how primary keys are ordered. Each test opens a
 * request before it runs and releases it afterwards. Tests change the scope map directly, because
 * the request reads it live. Entity definitions and their rows outlive a test, so each deduction
 * gets a fresh DocId from a shared counter, which keeps tests from seeing each other's rows.
 */
package lanvovik.model.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import faces.PageFlowRequest;

import oracle.jbo.AttributeList;
import oracle.jbo.RowIterator;
import oracle.jbo.server.EntityDefImpl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the two entity classes as the host does, in a faces request on the stand-ins. */
class DeductionEntitiesTest {
    /**
     * Static, so the count runs across every test in the class and DOC-1, DOC-2 and so on never
     * repeat; accessors scan every live row a definition has made, including rows from earlier
     * tests.
     */
    private static int documents;
    /**
     * A mutable copy, because tests put and remove entries; each test instance gets its own,
     * holding strings that the test expects to come back as the Integers 3 and 7.
     */
    private final Map<String, Object> scope = new HashMap<>(Map.of(
        "GLBL_HO_ORG_ID", "01", "GLBL_APP_CLD_ID", "0000", "GLBL_APP_SERV_LOC", "3", "GLBL_APP_USR", "7",
        "GLBL_APP_USR_ORG", "02"));
    private PageFlowRequest request;

    @BeforeEach
    void startRequest() {
        // Makes the request current on this thread before each test, since creating rows in the
        // helpers reads the scope through it.
        request = new PageFlowRequest(scope);
    }

    @AfterEach
    void endRequest() {
        request.release();
    }

    /**
     * Creates the row without posting it; the pre-increment makes the first DocId DOC-1.
     */
    private static hcmdedEOImpl deduction(String dedId) {
        AttributeList values = new AttributeList();
        values.setAttribute("DocId", "DOC-" + ++documents);
        values.setAttribute("DedId", dedId);
        return (hcmdedEOImpl) hcmdedEOImpl.getDefinitionObject().createInstance(values);
    }

    /**
     * Ties the head to the deduction by copying its join values; the head is not posted.
     */
    private static hcmdedsalEOImpl salaryHead(hcmdedEOImpl deduction, String salId) {
        AttributeList values = new AttributeList();
        values.setAttribute("SalId", salId);
        hcmdedsalEOImpl head = (hcmdedsalEOImpl) hcmdedsalEOImpl.getDefinitionObject().createInstance(values);
        head.sethcmded(deduction);
        return head;
    }

    /**
     * Builds the key in the deduction's order, CldId, DocId, SlocId, HoOrgId, OrgId, DedId;
     * returns null when nothing is stored under it.
     */
    private static Map<String, Object> stored(hcmdedEOImpl d) {
        return hcmdedEOImpl.getDefinitionObject().getStoredRow(
            hcmdedEOImpl.createPrimaryKey(d.getCldId(), d.getDocId(), d.getSlocId(), d.getHoOrgId(), d.getOrgId(),
                                          d.getDedId()));
    }

    /**
     * The salary head key has its own order, with SalId fifth and DocId last.
     */
    private static Map<String, Object> stored(hcmdedsalEOImpl h) {
        return hcmdedsalEOImpl.getDefinitionObject().getStoredRow(
            hcmdedsalEOImpl.createPrimaryKey(h.getCldId(), h.getSlocId(), h.getHoOrgId(), h.getOrgId(), h.getSalId(),
                                             h.getDocId()));
    }

    /**
     * Drains the iterator; it has no reset, so a second pass needs a fresh accessor result.
     */
    private static List<Object> values(RowIterator rows, String attribute) {
        List<Object> values = new ArrayList<>();
        while (rows.hasNext()) {
            values.add(rows.next().getAttribute(attribute));
        }
        return values;
    }

    @Test
    void definitionsListTheAttributesInAttributesEnumOrder() {
        // The definition's names include accessors, so the enum must name every attribute and
        // accessor at the same position for this to pass.
        assertEquals(Arrays.stream(hcmdedEOImpl.AttributesEnum.values()).map(Enum::name).collect(Collectors.toList()),
                     hcmdedEOImpl.getDefinitionObject().getAttributeNames());
        assertEquals(Arrays.stream(hcmdedsalEOImpl.AttributesEnum.values()).map(Enum::name).collect(Collectors.toList()),
                     hcmdedsalEOImpl.getDefinitionObject().getAttributeNames());
    }

    @Test
    void createdRowsCarryThePageFlowScopeAndTheAttributeList() {
        hcmdedEOImpl deduction = deduction("PF");
        // Arrays.asList compares with equals, so SlocId and UsrIdCreate must be the Integers 3 and
        // 7 parsed from the scope strings, not the strings themselves.
        assertEquals(Arrays.asList("01", "0000", 3, 7, "02", "PF"),
                     Arrays.asList(deduction.getHoOrgId(), deduction.getCldId(), deduction.getSlocId(),
                                   deduction.getUsrIdCreate(), deduction.getOrgId(), deduction.getDedId()));
        assertNotNull(deduction.getUsrIdCreateDt());
        AttributeList values = new AttributeList();
        values.setAttribute("SalId", "BASIC");
        // An OrgId given in the list is expected to win over the scope's 02.
        values.setAttribute("OrgId", "05");
        hcmdedsalEOImpl head = (hcmdedsalEOImpl) hcmdedsalEOImpl.getDefinitionObject().createInstance(values);
        assertEquals(Arrays.asList("01", "0000", 3, 7, "05", "BASIC"),
                     Arrays.asList(head.getHoOrgId(), head.getCldId(), head.getSlocId(), head.getUsrIdCreate(),
                                   head.getOrgId(), head.getSalId()));
        assertNotNull(head.getUsrIdCreateDt());
    }

    @Test
    void resolvElEvaluatesAnExpressionInTheCurrentRequest() {
        // EL multiplies the string 7 as a Long, so 7 times 2 gives 14L.
        assertEquals(14L, deduction("PF").resolvEl("#{pageFlowScope.GLBL_APP_USR * 2}"));
    }

    @Test
    void postInsertsUpdatesWithTheModifierStampedAndDeletes() {
        hcmdedEOImpl deduction = deduction("PF");
        hcmdedsalEOImpl head = salaryHead(deduction, "BASIC");
        deduction.post();
        head.post();
        // An insert is expected to leave the modifier empty.
        assertNull(stored(deduction).get("UsrIdMod"));
        assertNull(stored(head).get("UsrIdMod"));

        // The request reads the map live, so this user applies to the next post.
        scope.put("GLBL_APP_USR", "8");
        deduction.setDedDesc("Provident fund");
        deduction.post();
        assertEquals("Provident fund", stored(deduction).get("DedDesc"));
        assertEquals(8, stored(deduction).get("UsrIdMod"));
        assertNotNull(stored(deduction).get("UsrIdModDt"));
        // The change only makes the head modified; the modifier stamp still comes from the scope,
        // giving 8, not this 9.
        head.setUsrIdCreate(9);
        head.post();
        assertEquals(8, stored(head).get("UsrIdMod"));
        assertNotNull(stored(head).get("UsrIdModDt"));

        head.remove();
        head.post();
        assertNull(stored(head));
        // After its post the removed head is gone from the definition's rows, so the accessor
        // counts none.
        assertEquals(0, deduction.gethcmdedsal().getRowCount());
        deduction.remove();
        deduction.post();
        assertNull(stored(deduction));
    }

    @Test
    void creationStopsOnABadOrMissingScopeValueAndOutsideARequest() {
        // A location that is not a number makes creation fail with NumberFormatException.
        scope.put("GLBL_APP_SERV_LOC", "12a");
        assertThrows(NumberFormatException.class, () -> deduction("PF"));
        scope.put("GLBL_APP_SERV_LOC", "3");
        // Without a user in scope, the test expects creating the head to throw a
        // NullPointerException.
        scope.remove("GLBL_APP_USR");
        assertThrows(NullPointerException.class, () -> salaryHead(null, "BASIC"));
        // After release there is no current request, so creation cannot read the scope and throws;
        // the AfterEach release then just clears it again.
        request.release();
        assertThrows(NullPointerException.class, () -> deduction("PF"));
    }

    @Test
    void anUpdateWithoutAUserIsNotWritten() {
        hcmdedEOImpl deduction = deduction("PF");
        deduction.post();
        scope.remove("GLBL_APP_USR");
        deduction.setDedDesc("Provident fund");
        assertThrows(NullPointerException.class, deduction::post);
        assertNull(stored(deduction).get("DedDesc"));
    }

    @Test
    void aDeductionListsOnlyItsOwnSalaryHeadsAndSlabs() {
        hcmdedEOImpl fund = deduction("PF");
        hcmdedEOImpl tax = deduction("PT");
        salaryHead(fund, "BASIC");
        salaryHead(fund, "DA");
        salaryHead(tax, "BASIC");
        // The slab is never posted; accessors scan live rows, not the table, so it is found
        // anyway.
        AttributeList slab = new AttributeList();
        for (String name : List.of("CldId", "SlocId", "HoOrgId", "OrgId", "DocId")) {
            slab.setAttribute(name, tax.getAttribute(name));
        }
        slab.setAttribute("SlabId", "S1");
        EntityDefImpl.findDefObject("lanvovik.model.entities.hcmdedslabEO").createInstance(slab);
        assertEquals(List.of("BASIC", "DA"), values(fund.gethcmdedsal(), "SalId"));
        assertEquals(List.of("BASIC"), values(tax.gethcmdedsal(), "SalId"));
        assertEquals(List.of(), values(fund.gethcmdedslab(), "SlabId"));
        assertEquals(List.of("S1"), values(tax.gethcmdedslab(), "SlabId"));
    }

    @Test
    void aSalaryHeadFindsItsDeductionAndIsTiedToAnother() {
        hcmdedEOImpl fund = deduction("PF");
        hcmdedEOImpl tax = deduction("PT");
        hcmdedsalEOImpl head = salaryHead(fund, "BASIC");
        assertSame(fund, head.gethcmded());
        head.sethcmded(tax);
        assertSame(tax, head.gethcmded());
        assertEquals(tax.getDocId(), head.getDocId());
    }

    @Test
    void createPrimaryKeyFindsTheRowInItsOwnOrderOnly() {
        hcmdedEOImpl d = deduction("PF");
        hcmdedsalEOImpl h = salaryHead(d, "BASIC");
        EntityDefImpl deductions = hcmdedEOImpl.getDefinitionObject();
        EntityDefImpl heads = hcmdedsalEOImpl.getDefinitionObject();
        assertSame(d, deductions.findByPrimaryKey(hcmdedEOImpl.createPrimaryKey(
            d.getCldId(), d.getDocId(), d.getSlocId(), d.getHoOrgId(), d.getOrgId(), "PF")));
        assertNull(deductions.findByPrimaryKey(hcmdedsalEOImpl.createPrimaryKey(
            d.getCldId(), d.getSlocId(), d.getHoOrgId(), d.getOrgId(), "PF", d.getDocId())));
        assertSame(h, heads.findByPrimaryKey(hcmdedsalEOImpl.createPrimaryKey(
            h.getCldId(), h.getSlocId(), h.getHoOrgId(), h.getOrgId(), "BASIC", h.getDocId())));
        assertNull(heads.findByPrimaryKey(hcmdedEOImpl.createPrimaryKey(
            h.getCldId(), h.getDocId(), h.getSlocId(), h.getHoOrgId(), h.getOrgId(), "BASIC")));
    }
}
