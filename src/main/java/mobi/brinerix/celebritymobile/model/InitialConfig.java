/*
 * Holds seven string settings (six URLs and one ad key), each with a plain getter and setter.
 * Nothing is checked or defaulted, so every field stays null until its setter runs. The last value
 * set is the one returned.
 */
package mobi.brinerix.celebritymobile.model;

public class InitialConfig {
    private String torcedometroUrl;

    private String classificationUrl;

    private String nextMatchesUrl;

    private String resultsUrl;

    private String adMobKey;

    private String moreAppsUrl;

    private String rankingTorcidaUrl;

    /**
     * Returns null if setAdMobKey was never called; callers that need a value must check for it
     * themselves.
     */
    public String getAdMobKey() {
        return adMobKey;
    }

    public void setAdMobKey(String adMobKey) {
        this.adMobKey = adMobKey;
    }


    public void setClassificationUrl(String classificationUrl) {
        this.classificationUrl = classificationUrl;
    }

    public String getResultsUrl() {

        return resultsUrl;
    }

    public String getClassificationUrl() {
        return classificationUrl;
    }

    public void setResultsUrl(String resultsUrl) {
        this.resultsUrl = resultsUrl;
    }

    public String getNextMatchesUrl() {
        return nextMatchesUrl;
    }

    public void setNextMatchesUrl(String nextMatchesUrl) {
        this.nextMatchesUrl = nextMatchesUrl;
    }

    public String getTorcedometroUrl() {
        return torcedometroUrl;
    }

    public void setTorcedometroUrl(String torcedometroUrl) {
        this.torcedometroUrl = torcedometroUrl;
    }

    public String getRankingTorcidaUrl() {
        return rankingTorcidaUrl;
    }

    public void setRankingTorcidaUrl(String rankingTorcidaUrl) {
        this.rankingTorcidaUrl = rankingTorcidaUrl;
    }

    public String getMoreAppsUrl() {
        return moreAppsUrl;
    }

    public void setMoreAppsUrl(String moreAppsUrl) {
        this.moreAppsUrl = moreAppsUrl;
    }
}
