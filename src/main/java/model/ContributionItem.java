package model;

import java.util.Map;

/**
 * A contribution kept offline until it can be sent: who sent it (user id, e-mail, name), the form
 * as XML, its id (the time it was saved, in ms), the product line and the category. The pending
 * list names each one by its category.
 * A contribution saved while offline for Firestore (DataManager.savePendingOffline) carries its row
 * as id, its collection ("Places") as product line, its document node and its fields; the list
 * names it by what was contributed, the part of the node after "<time>_<table>_".
 */
public class ContributionItem {

    private String userId;
    private String submitter;
    private String submitterName;
    private String xmlString;
    private String contributionId;
    private String productLine;
    private String category;
    private String node;
    private Map<String, Object> data;

    public ContributionItem(String userId, String submitter, String submitterName, String xmlString,
                            String contributionId, String productLine, String category) {
        this.userId = userId;
        this.submitter = submitter;
        this.submitterName = submitterName;
        this.xmlString = xmlString;
        this.contributionId = contributionId;
        this.productLine = productLine;
        this.category = category;
    }

    public ContributionItem(int row, String type, String node, String table, Map<String, Object> data) {
        this(null, null, null, null, String.valueOf(row), type, table);
        this.node = node;
        this.data = data;
    }

    public String getUserId() { return userId; }
    public String getSubmitter() { return submitter; }
    public String getSubmitterName() { return submitterName; }
    public String getXmlString() { return xmlString; }
    public String getContributionId() { return contributionId; }
    public String getId() { return contributionId; }
    public String getProductLine() { return productLine; }
    public String getCategory() { return category; }
    public String getNode() { return node; }
    public Map<String, Object> getData() { return data; }
    public String getName() { return node != null ? node.split("_", 3)[2] : category; }
}
