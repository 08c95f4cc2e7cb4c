package kr.co.rennovel.common.model;

/**
 * 서버에서 조회된 사용자 정보를 담고있는 클래스.
 * API전송에 공통적으로 사용되는 변수 값을 포함한다.
 */
public class UserSession extends CodeItem {
    /**
     * UserSession inherits CodeItem's fields. The inherited code is what OuterDbmsQuery uses to
     * find the user's university. All fields stay null until set, and the getters apply no
     * defaults.
     */
    private String userId;
    private String userType;
    private String hakgwaCode;
    private String studNo;
    private String studName;
    /**
     * studHakgwa is bound as STUD_HAKGWA in local department queries and sent as stud_hakgwa to
     * outerDBMSCall.
     */
    private String studHakgwa;
    private String profCode;
    /**
     * profType is bound as PROF_TYPE in local professor queries and sent as prof_type to the
     * server.
     */
    private String profType;
    private String sbjtCode;
    private String sbjtName;
    /**
     * sbjtType is bound as SBJT_TYPE in local subject queries and sent as sbjt_type to the server.
     */
    private String sbjtType;
    /**
     * hakgwaType is bound as HAKGWA_TYPE and sent as hakgwa_type.
     */
    private String hakgwaType;
    private String sessionKey;
    private String year;
    private String term;
    private String mode;
    private String searchType;
    private String equalsValue;
    private String likeValue;
    private String findValue;
    /**
     * pageNo and pageSize are kept as strings with no numeric check.
     */
    private String pageNo;
    private String pageSize;
    private String orderBy;
    /**
     * studProf is bound as STUD_PROF in local professor queries and sent as stud_prof to the
     * server.
     */
    private String studProf;
    /**
     * filler is the chosen university entry's filler; password is the typed password, AES-hex.
     */
    private String filler;
    private String password;
    /**
     * loggedIn starts false, and verbose is set to false explicitly, the same as its default.
     */
    private boolean loggedIn;
    private boolean verbose = false;

    public String getStudNo() {
        return studNo;
    }

    public String getStudName() {
        return studName;
    }

    public String getProfType() {
        return profType;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getSbjtType() {
        return sbjtType;
    }

    public String getProfCode() {
        return profCode;
    }

    public String getSbjtCode() {
        return sbjtCode;
    }

    public String getPageNo() {
        return pageNo;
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

    public String getOrderBy() {
        return orderBy;
    }

    public String getYear() {
        return year;
    }

    public boolean getVerbose() {
        return verbose;
    }

    public String getEqualsValue() {
        return equalsValue;
    }

    public String getLikeValue() {
        return likeValue;
    }

    public String getFindValue() {
        return findValue;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getHakgwaType() {
        return hakgwaType;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public String getUserType() {
        return userType;
    }

    public String getHakgwaCode() {
        return hakgwaCode;
    }

    public String getSbjtName() {
        return sbjtName;
    }

    public String getMode() {
        return mode;
    }

    public String getUserId() {
        return userId;
    }

    public void setEqualsValue(String equalsValue) {
        this.equalsValue = equalsValue;
    }

    public void setLikeValue(String likeValue) {
        this.likeValue = likeValue;
    }

    public void setFindValue(String findValue) {
        this.findValue = findValue;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setHakgwaType(String hakgwaType) {
        this.hakgwaType = hakgwaType;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setHakgwaCode(String hakgwaCode) {
        this.hakgwaCode = hakgwaCode;
    }

    public void setSbjtName(String sbjtName) {
        this.sbjtName = sbjtName;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStudNo(String studNo) {
        this.studNo = studNo;
    }

    public void setStudName(String studName) {
        this.studName = studName;
    }

    public void setProfType(String profType) {
        this.profType = profType;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setSbjtType(String sbjtType) {
        this.sbjtType = sbjtType;
    }

    public void setProfCode(String profCode) {
        this.profCode = profCode;
    }

    public void setSbjtCode(String sbjtCode) {
        this.sbjtCode = sbjtCode;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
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

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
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
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
