/*
 * Holds a parent id and parent name as package-private strings.
 */
package sgm.com.sgmfatehabad.Bean;

public class ParentDetails {
    String ParentId, ParentName;
}
