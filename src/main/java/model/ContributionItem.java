package model;

/**
 * A contribution kept offline until it can be sent: who sent it (user id, e-mail, name), the form
 * as XML, its id (the time it was saved, in ms), the product line and the category. The pending
 * list names each one by its category.
 */
public class ContributionItem {

    private String userId;
    private String submitter;
    private String submitterName;
    private String xmlString;
    private String contributionId;
    private String productLine;
    private String category;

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

    public String getUserId() { return userId; }
    public String getSubmitter() { return submitter; }
    public String getSubmitterName() { return submitterName; }
    public String getXmlString() { return xmlString; }
    public String getContributionId() { return contributionId; }
    public String getId() { return contributionId; }
    public String getProductLine() { return productLine; }
    public String getCategory() { return category; }
    public String getName() { return category; }
}
