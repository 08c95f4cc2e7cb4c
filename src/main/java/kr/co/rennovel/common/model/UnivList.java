/*
 * Holds the university directory reply: a list of UnivEntry records plus release, app and banner
 * fields. Lookups find an entry by university code, optionally narrowed by a filler value taken
 * from the global AppState account or passed in, and keyword search filters by Korean or English
 * name. saveUniv writes one chosen entry and this list's release fields into the "SaveUnivInfo"
 * preferences. UnivEntry builds the entry's server base URL. When only comma-separated URL and
 * port lists are present, it picks one pair at random and stores that choice back into the entry.
 * The URL is then decrypted with the university code as salt.
 */
package kr.co.rennovel.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.security.CryptoUtil;
import app.security.StyleUtils;
import kr.co.rennovel.common.AppState;

public class UnivList extends ApiResponse
{
// --------------------------------------------------------------------------------------------------------------//
// VARIABLE | CONSTRUCTOR | ACCESSOR
// --------------------------------------------------------------------------------------------------------------//

    /**
     * 릴리즈 URL
     */
    private String  releaseUrl;
    /**
     * Private, set only through its setter, and read only by saveUniv.
     */
    private String  releaseUrlLog;
    private String  releaseUnivSelectYN;
    /**
     * 앱 버전 
     */
    private String  releaseVersion    = "none";
    /**
     * Defaults to "N", which is the value saved when no update flag was set.
     */
    private String  releaseAppUpdate  = "N";
    /**
     * Starts non-null and is appended to by addUniv in order. Every lookup scans it from the
     * front, so the earliest matching entry wins.
     */
    private List<UnivEntry>  univs    = new ArrayList<UnivEntry>();       // 정보 리스트

    private String appVersion;
    private String appStore;

    private String  univTitle;
    private String  univMessage;
    private String  univNotice;
    private String  univLogo;
    private String  univPhone;
    private String appLink;
    private String appPort;


    /**
     * 대학 리스트 개수
     *
     * @return
     */
    public int getUnivCount()
    {
        // Returns 0 for a null list, though the field starts as an empty list.
        return univs == null ? 0 : univs.size();
    }

    /**
     * index 값에 해당하는 대학교 INFO 반환
     *
     * @param index
     * @return
     */
    public UnivEntry getUnivAt(int index)
    {
        // Returns null for an index at or past the end instead of throwing.
        if ( univs.size() > index )
        {
            return univs.get(index);
        } // if
        else
        {
            return null;
        }
    }


// --------------------------------------------------------------------------------------------------------------//
// METHODS
// --------------------------------------------------------------------------------------------------------------//
// Getter & Setter
// --------------------------------------------------------------------------------------------------------------//

    /** Getter */
    public String getReleaseAppUpdate()
    {
        return releaseAppUpdate;
    } // getReleaseAppUpdate()


    /** Setter */
    public void setReleaseAppUpdate(String releaseAppUpdate)
    {
        this.releaseAppUpdate = releaseAppUpdate;
    } // setReleaseAppUpdate()

    public String getUnivTitle()
    {
        return univTitle;
    }

    public void setUnivTitle(String univTitle)
    {
        this.univTitle = univTitle;
    }

    /**
     * 현재 선택된 대학교 정보 리턴
     *
     * @param univCode
     * @return
     */
    public UnivEntry findUnivByCode(String univCode)
    {
        UnivEntry univEntry = null;
        AppState appState =  AppState.getInstance();
        // The filler comes from the current account in the global AppState, so an account must be
        // set before this is called.
        String filler = AppState.getInstance().getAccount().getFiller();

        for ( UnivEntry univInfo : univs )
        {   // 학사코드가 있을 때 학사코드까지 대학코드가 일치하는 학사코드를 가져온다.
            // A non-empty filler requires both code and filler to match. A null or empty filler
            // matches on code alone; for example, filler "" returns the first entry with the given
            // code.
            if ( filler != null && !"".equals(filler) )
            {
                if ( univInfo.getUnivCode().equals(univCode) && univInfo.getFiller().equals(filler) )
                {
                    univEntry = univInfo;
                    break;
                }
            }
            else
            {
                // 대학교 정보를 가져온다.
                if ( univInfo.getUnivCode().equals(univCode) )
                {
                    univEntry = univInfo;
                    break;
                } // if
            }
        } // for

        // null when no entry matches.
        return univEntry;
    } // findUnivByCode()

    /**
     * Applies the same matching rule as findUnivByCode, but takes the filler from the argument
     * instead of AppState.
     */
    public UnivEntry findUnivByCodeAndFiller(String univCode, String filler)
    {
        UnivEntry univEntry = null;

        for ( UnivEntry univInfo : univs )
        {   // 학사코드가 있을 때 학사코드까지 대학코드가 일치하는 학사코드를 가져온다.
            if ( filler != null && !"".equals(filler) )
            {
                if ( univInfo.getUnivCode().equals(univCode) && univInfo.getFiller().equals(filler) )
                {
                    univEntry = univInfo;
                    break;
                }
            }
            else
            {
                // 대학교 정보를 가져온다.
                if ( univInfo.getUnivCode().equals(univCode) )
                {
                    univEntry = univInfo;
                    break;
                } // if
            }
        }

        return univEntry;
    }

    public String getUnivMessage()
    {
        return univMessage;
    }

    public String getUnivNotice()
    {
        return univNotice;
    }

    public String getUnivLogo()
    {
        return univLogo;
    }

    /**
     * 해당 키워드에 검색되면 해당 하는 대학교 정보 반환
     *
     * @param keyword
     * @return
     */
    public List<UnivEntry> searchUniv(String keyword)
    {
        List<UnivEntry> result = new ArrayList<UnivEntry>();

        for ( UnivEntry univInfo : univs )
        {
            // The Korean name matching is a case-sensitive substring test, while the English name
            // is lowercased on both sides. An empty keyword matches every entry, because
            // indexOf("") returns 0.
            if ( univInfo.getUnivNm().indexOf(keyword) > -1 || (univInfo.getUnivNmEn().toLowerCase().indexOf(keyword.toLowerCase()) > -1) )
            {
                result.add(univInfo);
            } // if
        } // for

        // Returns a new list, empty when nothing matches. The entries themselves are shared with
        // univs.
        return result;
    } // searchUniv()

    public String getUnivPhone()
    {
        return univPhone;
    }

    public void setUnivPhone(String univPhone)
    {
        this.univPhone = univPhone;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getAppLink()
    {
        return appLink;
    }

    public void setAppLink(String appLink)
    {
        this.appLink = appLink;
    }

    public String getAppStore()
    {
        return appStore;
    }

    public void setAppStore(String appStore)
    {
        this.appStore = appStore;
    }

    public void setUnivMessage(String univMessage)
    {
        this.univMessage = univMessage;
    }

    public void setUnivNotice(String univNotice)
    {
        this.univNotice = univNotice;
    }

    public void setUnivLogo(String univLogo)
    {
        this.univLogo = univLogo;
    }

    public String getReleaseUrl()
    {
        return releaseUrl;
    }

    public void setReleaseUrl(String releaseUrl)
    {
        this.releaseUrl = releaseUrl;
    }

    public String getAppPort()
    {
        return appPort;
    }

    public void setAppPort(String appPort)
    {
        this.appPort = appPort;
    }

    public String getReleaseUnivSelectYN() { return releaseUnivSelectYN; }

    public void setReleaseUnivSelectYN(String releaseUnivSelectYN) { this.releaseUnivSelectYN = releaseUnivSelectYN; }

    public void setReleaseUrlLog(String releaseUrlLog) {
        this.releaseUrlLog = releaseUrlLog;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    /**
     * 대학교 리스트 항목 추가
     *
     * @param itemInfo
     */
    public void addUniv(UnivEntry itemInfo)
    {
        // Entries are not checked for duplicates. When two share a code, the lookups return the
        // first one added.
        univs.add(itemInfo);
    } // addUniv()


    /**
     * 현재 선택된 데이터를 저장한다.
     * @param curContext
     */
    public void saveUniv(Context curContext, UnivEntry univInfo)
    {

        // Mode 0 is Context.MODE_PRIVATE. Each call overwrites the same keys, so only the last
        // saved university is kept.
        SharedPreferences sPrefs = curContext.getSharedPreferences("SaveUnivInfo", 0);

        if ( sPrefs != null )
        {
            SharedPreferences.Editor editor = sPrefs.edit();

            // Readers of these preferences must use these exact key strings, including "univeNm"
            // and "univNm_en".
            editor.putString("univCode", univInfo.getUnivCode()); // 대학코드
            editor.putString("univeNm", univInfo.getUnivNm()); // 대학이름
            editor.putString("serviceProtocol", univInfo.getServiceProtocol()); // 프로토콜
            editor.putString("serviceURL", univInfo.getServiceUrl());// 대학 앱서버 주소
            editor.putString("servicePort", univInfo.getServicePort()); // 대학 앱서버 포트
            editor.putString("contextRoot", univInfo.getContextRoot()); // 대학 앱서버 webapp 이름
            editor.putString("contextRootStatic", univInfo.getContextRootStatic());
            editor.putString("logo", univInfo.getLogo()); // 대학 상단로고
            editor.putString("univColor", univInfo.getUnivColor()); // 대학 컬러
            editor.putString("openYN", univInfo.getOpenYN());
            editor.putString("openMsg", univInfo.getOpenMsg());
            editor.putString("engYN", univInfo.getEngYN()); //영어버전 YN
            editor.putString("univNm_en", univInfo.getUnivNmEn()); // 대학 영문 명
            editor.putString("fastYN", univInfo.getFastYN());
            // nfCnt is the only int value and is stored with putInt, so it must be read back with
            // getInt.
            editor.putInt("nfCnt", univInfo.getNfCnt());
            editor.putString("nfURL", univInfo.getNfUrl());
            editor.putString("nfYN", univInfo.getNfYN());
            editor.putString("nfPage", univInfo.getNfPage());
            editor.putString("nfSid", univInfo.getNfSid());
            editor.putString("nfAid", univInfo.getNfAid());
            editor.putString("appImage", univInfo.getAppImage());
            editor.putString("filler", univInfo.getFiller());

            // The release values come from this UnivList, not from the entry, so they reflect
            // whatever reply this list was built from.
            editor.putString("ReleaseUrl", releaseUrl); // 릴리즈버전 업데이트 URL
            editor.putString("ReleaseVersion", releaseVersion); // 릴리즈버전 최신판
            editor.putString("ReleaseAppUpdate", releaseAppUpdate); // 릴리즈버전 업데이트 여부
            editor.putString("ReleaseUrlLog", releaseUrlLog); // 릴리즈버전 업데이트 로그전송용 URL
            editor.putString("ReleaseUnivSelectYN", releaseUnivSelectYN);

            // commit() writes synchronously on the calling thread, and its success flag is not
            // checked.
            editor.commit();
        } // if
    } // saveUniv()

    /**
     * Serializable so it can be passed whole between components.
     */
    public static class UnivEntry implements Serializable
    {

        private String univCode;
        private String univNm;
        private String serviceProtocol;
        private String serviceUrl;
        private String servicePort;
        private String contextRoot;
        private String contextRootStatic;
        private String logo;
        private String univColor;
        private String openYN;
        private String openMsg;
        private String engYN;
        private String univNmEn;
        private String fastYN;
        private String nfYN;
        private String nfUrl;
        /**
         * serviceUrlList and servicePortList are comma-separated lists read in parallel.
         * serviceCount gives how many entries to choose from, and is used only while serviceUrl is
         * still null.
         */
        private String serviceUrlList;
        private String servicePortList;
        private String serviceCount;
        private String filler;
        private int nfCnt;
        private String nfPage;
        private String nfSid;
        private String nfAid;
        private String appImage;
        private String univDesc;


        public UnivEntry() {}


        /**
         * Splits source on a literal delimiter in two passes: first it counts the delimiters, then
         * it fills an array of count + 1 pieces. For example, "a,b,c" with "," gives
         * ["a","b","c"], "a," gives ["a",""], and "abc" gives ["abc"].
         */
        public String[] splitBy(String source, String delimiter)
        {
            String num[] = null;
            int fromIndex = 0;
            int count = 0;

            // The first pass counts non-overlapping delimiter occurrences, jumping past each
            // match.
            while ( source.indexOf(delimiter, fromIndex) >= 0 )
            {
                fromIndex = source.indexOf(delimiter, fromIndex);
                fromIndex = fromIndex + delimiter.length();
                count++;
            }

            // n delimiters always produce n + 1 pieces, including empty ones at either end.
            num = new String[count + 1];

            fromIndex = 0;
            count = 0;
            int endIndex = 0;
            while ( source.indexOf(delimiter, fromIndex) >= 0 )
            {
                endIndex = source.indexOf(delimiter, fromIndex);
                num[count] = source.substring(fromIndex, endIndex);
                fromIndex = endIndex + delimiter.length();
                count++;
            }

            // No delimiter was found, so the single slot holds the whole source.
            if ( count == 0 )
            {
                num[count] = source;
            } // if
            else
            {
                // The last piece is everything after the final delimiter; it is empty when source
                // ends with the delimiter.
                num[count] = source.substring(endIndex + delimiter.length());
            } // else

            return num;
        }


        /**
         * 서비스 URL 에 대학교 접속 포트 값를 붙여서 반환
         *
         * @return
         */
        public String getServiceUrlWithPort()
        {
            StringBuffer serviceUrl = new StringBuffer();

            // Only a serviceProtocol equal to "https", ignoring case, selects https; null or any
            // other value gives http.
            serviceUrl.append(this.serviceProtocol != null && this.serviceProtocol.equalsIgnoreCase("https")
                    ? "https://"
                    : "http://");


            // The random pick happens only while serviceUrl is null. Once a host has been chosen,
            // this method and getStaticServiceUrlWithPort both reuse it.
            if ( this.serviceUrlList != null && !"".equals(this.serviceUrlList) && this.serviceUrl == null )
            {
                Random random = new Random();
                int count = 0;
                if( this.serviceCount != null ) {
                    count = StyleUtils.parseIntSafe(this.serviceCount);
                }

                int i = 0;
                if ( count > 0 )
                {
                    // The same index i reads both arrays, so the URL and port lists must line up.
                    // serviceCount must not exceed either list's length; for example, a count of 3
                    // with only two URLs can pick index 2 and fail.
                    i = random.nextInt(count);   // 랜덤처리
                    String[] urlListArr = splitBy(this.serviceUrlList, ",");
                    String[] portListArr = splitBy(this.servicePortList, ",");
                    if ( urlListArr.length > 0 )
                    {
                        // Storing the pick in the fields makes the choice stick for the life of
                        // this entry.
                        this.serviceUrl = urlListArr[i];
                    }

                    if ( portListArr.length > 0 )
                    {
                        this.servicePort = portListArr[i];
                    }
                } // if
            }

            // 서비스 URL 복호화, 실패 시 원래 값 사용
            String decryptedUrl;
            try
            {
                // The stored host is decrypted with univCode as the salt.
                decryptedUrl = CryptoUtil.decryptWithSalt(this.univCode, this.serviceUrl);
                serviceUrl.append(decryptedUrl);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // If decryption throws, the stored value is appended as it is.
                serviceUrl.append(this.serviceUrl);
            }

            serviceUrl.append(":").append(this.servicePort).append("/").append(this.contextRoot);

            return serviceUrl.toString();
        } // getServiceUrlWithPort()

        /**
         * 서비스 URL 에 대학교 접속 포트 값과 정적 context root 를 붙여서 반환한다.
         *
         * @return
         */
        public String getStaticServiceUrlWithPort()
        {
            // Works like getServiceUrlWithPort, sharing the same random pick and decryption, but
            // ends the URL with contextRootStatic instead of contextRoot.
            StringBuffer serviceUrl = new StringBuffer();

            serviceUrl.append(this.serviceProtocol != null && this.serviceProtocol.equalsIgnoreCase("https")
                    ? "https://"
                    : "http://");

            if ( this.serviceUrlList != null && !"".equals(this.serviceUrlList) && this.serviceUrl == null )
            {
                Random random = new Random();
                int count = 0;
                if( this.serviceCount != null ) {
                    count = StyleUtils.parseIntSafe(this.serviceCount);
                }

                int i = 0;
                if ( count > 0 )
                {
                    i = random.nextInt(count);   // 랜덤처리
                    String[] urlListArr = splitBy(this.serviceUrlList, ",");
                    String[] portListArr = splitBy(this.servicePortList, ",");
                    if ( urlListArr.length > 0 )
                    {
                        this.serviceUrl = urlListArr[i];
                    }

                    if ( portListArr.length > 0 )
                    {
                        this.servicePort = portListArr[i];
                    }
                } // if
            }

            // 서비스 URL 복호화, 실패 시 원래 값 사용
            String decryptedUrl;
            try
            {
                decryptedUrl = CryptoUtil.decryptWithSalt(this.univCode, this.serviceUrl);
                serviceUrl.append(decryptedUrl);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                serviceUrl.append(this.serviceUrl);
            }

            serviceUrl.append(":").append(this.servicePort).append("/").append(this.contextRootStatic);

            return serviceUrl.toString();
        }

        public String getAppImage()
        {
            return appImage;
        }

        public void setAppImage(String appImage)
        {
            this.appImage = appImage;
        }


        public String getContextRoot()
        {
            return contextRoot;
        }


        public void setContextRoot(String contextRoot)
        {
            this.contextRoot = contextRoot;
        }

        public String getContextRootStatic()
        {
            return contextRootStatic;
        }

        public void setContextRootStatic(String contextRootStatic)
        {
            this.contextRootStatic = contextRootStatic;
        }

        public String getEngYN()
        {
            return engYN;
        }


        public void setEngYN(String engYN)
        {
            this.engYN = engYN;
        }

        public String getFastYN()
        {
            return fastYN;
        }

        public void setFastYN(String fastYN)
        {
            this.fastYN = fastYN;
        }

        public String getFiller()
        {
            return filler;
        }

        public void setFiller(String filler)
        {
            this.filler = filler;
        }

        public String getLogo()
        {
            return logo;
        }


        public void setLogo(String logo)
        {
            this.logo = logo;
        }


        public String getNfAid()
        {
            return nfAid;
        }


        public void setNfAid(String nfAid)
        {
            this.nfAid = nfAid;
        }


        public int getNfCnt()
        {
            return nfCnt;
        }


        public void setNfCnt(int nfCnt)
        {
            this.nfCnt = nfCnt;
        }


        public String getNfPage()
        {
            return nfPage;
        }


        public void setNfPage(String nfPage)
        {
            this.nfPage = nfPage;
        }


        public String getNfSid()
        {
            return nfSid;
        }


        public void setNfSid(String nfSid)
        {
            this.nfSid = nfSid;
        }


        public String getNfUrl()
        {
            return nfUrl;
        }


        public void setNfUrl(String nfUrl)
        {
            this.nfUrl = nfUrl;
        }


        public String getNfYN()
        {
            return nfYN;
        }


        public void setNfYN(String nfYN)
        {
            this.nfYN = nfYN;
        }


        public String getOpenMsg()
        {
            return openMsg;
        }


        public void setOpenMsg(String openMsg)
        {
            this.openMsg = openMsg;
        }


        public String getOpenYN()
        {
            return openYN;
        }


        public void setOpenYN(String openYN)
        {
            this.openYN = openYN;
        }

        public String getServiceCount()
        {
            return serviceCount;
        }


        public void setServiceCount(String serviceCount)
        {
            this.serviceCount = serviceCount;
        }

        public String getServicePort()
        {
            return servicePort;
        }


        public void setServicePort(String servicePort)
        {
            this.servicePort = servicePort;
        }

        public String getServicePortList()
        {
            return servicePortList;
        }


        public void setServicePortList(String servicePortList)
        {
            this.servicePortList = servicePortList;
        }

        public String getServiceProtocol()
        {
            return serviceProtocol;
        }


        public void setServiceProtocol(String serviceProtocol)
        {
            this.serviceProtocol = serviceProtocol;
        }

        public String getServiceUrl()
        {
            return serviceUrl;
        }


        public void setServiceUrl(String serviceUrl)
        {
            this.serviceUrl = serviceUrl;
        }

        public String getServiceUrlList()
        {
            return serviceUrlList;
        }


        public void setServiceUrlList(String serviceUrlList)
        {
            this.serviceUrlList = serviceUrlList;
        }


        public String getUnivDesc()
        {
            return univDesc;
        }


        public void setUnivDesc(String univDesc)
        {
            this.univDesc = univDesc;
        }


        public String getUnivCode()
        {
            return univCode;
        }


        public void setUnivCode(String univCode)
        {
            this.univCode = univCode;
        }



        public String getUnivColor()
        {
            return univColor;
        }


        public void setUnivColor(String univColor)
        {
            this.univColor = univColor;
        }


        public String getUnivNm()
        {
            return univNm;
        }


        public void setUnivNm(String univNm)
        {
            this.univNm = univNm;
        }


        public String getUnivNmEn()
        {
            return univNmEn;
        }


        public void setUnivNmEn(String univNmEn)
        {
            this.univNmEn = univNmEn;
        }

    } // UnivEntry
}
