/*
 * Holds the signed-in user's profile as set from the server; every field is a String except the
 * two boolean flags. DatabaseHelper and OuterDbmsQuery read sbjtType, hakgwaType, profType,
 * studHakgwa and studProf to fill query parameters, and OuterDbmsQuery uses the inherited
 * getCode() to find the user's university. Each accessor is a plain get or set with no validation,
 * so values come back exactly as stored.
 */
package kr.co.rennovel.common.model;

/**
 * 서버에서 조회된 사용자 정보를 담고있는 클래스.
 * API전송에 공통적으로 사용되는 변수 값을 포함한다.
 */
public class UserSession extends CodeItem {
    /**
     * Besides these fields, an instance carries code, category, name and description from
     * CodeItem, and status, message and body from ApiResponse.
     */
    private String userId;
    private String key;
    private String mainHybridType;
    private String nid;
    private String pid;
    /**
     * studHakgwa, sbjtType, hakgwaType, profType and studProf become SQL bind values in
     * bindQueryArgs and URL parameters in queryOuterDbms. A null here becomes a null bind value
     * locally, which rawQuery rejects, and the text null in the server URL.
     */
    private String studHakgwa;
    private String sqliteInfo;
    private String profType;
    private String sqliteUrl;
    private String mainType;
    private String sbjtType;
    private String hakgwaType;
    private String info;
    private String year;
    private String term;
    private String menuType;
    /**
     * failCnt and tryCnt are stored as strings; nothing in this class parses or increments them.
     */
    private String failCnt;
    private String appImageInfo;
    private String appImageUrl;
    private String basketYN;
    /**
     * stdInfo and returnId are kept as strings with no numeric check.
     */
    private String stdInfo;
    private String returnId;
    private String tryCnt;
    private String studProf;
    /**
     * filler is the chosen university entry's filler; password is the typed password, AES-hex.
     */
    private String filler;
    private String password;
    /**
     * forceDownload starts false, and signedIn is set to false explicitly, the same as its default.
     */
    private boolean forceDownload;
    /**
     * Only setSignedIn changes this flag; no other method here reads or writes the field.
     */
    private boolean signedIn = false;

    public String getNid() {
        return nid;
    }

    public String getPid() {
        return pid;
    }

    public String getProfType() {
        return profType;
    }

    public String getReturnId() {
        return returnId;
    }

    /**
     * Read by both DatabaseHelper and queryOuterDbms, so one value drives the local subject filter
     * and the server request alike.
     */
    public String getSbjtType() {
        return sbjtType;
    }

    public String getSqliteInfo() {
        return sqliteInfo;
    }

    public String getSqliteUrl() {
        return sqliteUrl;
    }

    public String getStdInfo() {
        return stdInfo;
    }

    public String getStudHakgwa() {
        return studHakgwa;
    }

    public String getStudProf() {
        return studProf;
    }

    public String getTerm() {
        return term;
    }

    public String getTryCnt() {
        return tryCnt;
    }

    public String getYear() {
        return year;
    }

    public boolean getSignedIn() {
        return signedIn;
    }

    public String getAppImageInfo() {
        return appImageInfo;
    }

    public String getAppImageUrl() {
        return appImageUrl;
    }

    public String getBasketYN() {
        return basketYN;
    }

    public String getFailCnt() {
        return failCnt;
    }

    public String getHakgwaType() {
        return hakgwaType;
    }

    public String getInfo() {
        return info;
    }

    public boolean getForceDownload() {
        return forceDownload;
    }

    public String getKey() {
        return key;
    }

    public String getMainHybridType() {
        return mainHybridType;
    }

    public String getMainType() {
        return mainType;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppImageInfo(String appImageInfo) {
        this.appImageInfo = appImageInfo;
    }

    public void setAppImageUrl(String appImageUrl) {
        this.appImageUrl = appImageUrl;
    }

    public void setBasketYN(String basketYN) {
        this.basketYN = basketYN;
    }

    public void setFailCnt(String failCnt) {
        this.failCnt = failCnt;
    }

    public void setHakgwaType(String hakgwaType) {
        this.hakgwaType = hakgwaType;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Stored exactly as passed; this class does not act on the flag.
     */
    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setMainHybridType(String mainHybridType) {
        this.mainHybridType = mainHybridType;
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProfType(String profType) {
        this.profType = profType;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public void setSbjtType(String sbjtType) {
        this.sbjtType = sbjtType;
    }

    public void setSqliteInfo(String sqliteInfo) {
        this.sqliteInfo = sqliteInfo;
    }

    public void setSqliteUrl(String sqliteUrl) {
        this.sqliteUrl = sqliteUrl;
    }

    public void setStdInfo(String stdInfo) {
        this.stdInfo = stdInfo;
    }

    public void setStudHakgwa(String studHakgwa) {
        this.studHakgwa = studHakgwa;
    }

    public void setStudProf(String studProf) {
        this.studProf = studProf;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setTryCnt(String tryCnt) {
        this.tryCnt = tryCnt;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getFiller() {
        return filler;
    }

    public void setFiller(String filler) {
        this.filler = filler;
    }

    public String getPassword() {
        // Returned exactly as stored; this class neither encodes nor checks the value.
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
