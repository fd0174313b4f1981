// Stand-in for the BCM product's integration utilities: the entity of the ledger's account books.
package kd.fi.bcm.business.integration.util;

public class IntergrationUtil {

    /** bd_accountbooks: org, bookstype {number, accounttype (1 main)}, basecurrency {number, name}, periodType, accounttable {id, masterid} */
    public static String getAccountBookMetadataNumber() {
        return "bd_accountbooks";
    }
}
