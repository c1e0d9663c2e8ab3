/*
 * Central store of the constant values the app uses to build requests and read replies, gathered
 * into one class with no state. It holds city codes, base addresses and query fragments, XML
 * element and attribute names, keys for stored settings, integer message and operation codes, and
 * display labels. Request strings are made by plain concatenation in a fixed order: a base that
 * ends in '?' or '=', then the value it expects, then fragments that each start with '&'. Every
 * field except one is a compile-time constant, and the only method, getImgUrl, just joins two of
 * these fields around an ISBN.
 */
package com.talsara.params;

//系统中所需参数
public class TalsaRaParams {
	// 城市代码
	public static final String ABOUTBJ = "BJ";// 北京
	public static final String ABOUTLZ = "LZ";// 兰州
	public static final String ABOUTCD = "CD";// 成都
	public static final String ABOUTWH = "WH";// 武汉
	/**
	 * DEFAULT_PAGE_SIZE is an int, while SEARCH_DEFAULTQUERYSIZE holds the same count 10 as a
	 * String for building URLs. Changing one does not change the other.
	 */
	public static final int DEFAULT_PAGE_SIZE = 10;// 默认每页加载数量
	/**
	 * Number of information lines shown for each result in a result list.
	 */
	public static final int ITEMINFO_COUNT = 3;// 检索结果中每条结果展示信息条数
	// 联系我们-最近新闻动态URL
	public static final String LAS_NEWS_BJ = "http://www.library.example/others/news_m.jsp";
	/**
	 * One news address per city code. The CD address already carries its own page and rows query
	 * parameters, so anything added to it must start with '&', not '?'.
	 */
	public static final String LAS_NEWS_LZ = "http://www.branch-a.example/xxgg/";
	public static final String LAS_NEWS_CD = "http://203.0.113.2:8080/irosm/service/store/app/1?page=1&rows=20";
	public static final String LAS_NEWS_WH = "http://www.branch-c.example/xxgg/";
	// 联系我们-服务指南URL
	public static final String LAS_SERVICE_BJ = "http://www.library.example/others/news_services_m.jsp";
	/**
	 * Service-guide addresses, paired with the city codes in the same way as the news addresses
	 * above.
	 */
	public static final String LAS_SERVICE_LZ = "http://www.branch-b.example/service.html";
	public static final String LAS_SERVICE_CD = "http://203.0.113.2:8080/irosm/service/store/app/2?page=1&rows=20";
	public static final String LAS_SERVICE_WH = "http://www.branch-c.example/whfw/";

	// 默认查询条数
	public static final String BOOKISN_DEFAULTQUERYSIZE = "1";// 检索图书详细信息时默认查询结果数
	public static final String SEARCH_DEFAULTQUERYSIZE = "10";// 检索每页默认查询结果数
	public static final String SEARCH_DEFAULTSTARTPAGE = "0";// 检索默认起始位置
	/**
	 * Library base codes meant to follow GUANCANG_BASE or NEWBOOKSEARCHLIB ("&base=") in an OPAC
	 * request.
	 */
	public static final String GUANCANG_CH = "CAS01";// 馆藏库代码
	public static final String GUANCANG_FR = "CAS09";
	public static final String BARCODE = "barcode";
	/**
	 * JOURNAL_EVERSION is a field and a value joined by a colon, the same field:value form that
	 * SEARCH_CLASS and the navigation prefixes further down produce.
	 */
	public static final String JOURNAL_EVERSION = "has-e-version:电子资源";
	public static final String CLASS_FACET = "class";
	public static final String COUNT = "count";
	public static final String COLLECTION = "collection";
	public static final String PUBLICATION_NAME_FACET = "publication_name_facet";
	public static final String CARRIERTYPE_FACET = "carrier type";
	public static final String INSTITUTE = "institute";
	public static final String LIBRARY = "library";
	public static final String AUTHOR_FACET = "author_facet";
	public static final String SUBJECT_FACET = "subject_facet";
	public static final String YEAR_FACET = "year";

	public static final String LAS_DEFAULT_VALUE = "";
	/**
	 * Names of the stored user fields. LAS_PWD_KEY names the entry that holds the password.
	 */
	public static final String LAS_USER_KEY = "user";
	public static final String LAS_USER_NAME = "username";
	public static final String LAS_USER_ID = "userid";
	public static final String LAS_USER_ADDRESS = "address";
	public static final String LAS_PWD_KEY = "pwd";
	public static final String NAME = "name";
	/**
	 * Each name string has a positional index beside it (0, 1, 2). Code that reads by key and code
	 * that reads by position only agree while these pairs stay matched.
	 */
	public static final int NAME_INDEX = 0;
	public static final String VALUE = "value";
	public static final int VALUE_INDEX = 1;
	public static final String NAV = "nav";
	public static final int NAV_INDEX = 2;

	/**
	 * Element names from OPAC search replies. The bare X12 and Z13 values are the prefixes that
	 * the hyphenated names below them share.
	 */
	public static final String X12 = "x12";
	public static final String X12AUTHOR = "x12-author";
	public static final String X12BIBLIBRARY = "x12-bib-library";
	public static final String X12BIBNUMBER = "x12-bib-number";
	public static final String X12CALLNO = "x12-call-no";
	public static final String X12CLC = "x12-clc";
	public static final String X12IMPRINT = "x12-imprint";
	public static final String X12ISBNISSN = "x12-isbn-issn";
	public static final String X12RECKEY = "x12-rec-key";
	public static final String X12SHELFDATE = "x12-shelf-date";
	public static final String X12TITLE = "x12-title";
	public static final String X12YEAR = "x12-year";
	public static final String Z13 = "z13";
	public static final String Z13AUTHOR = "z13-author";
	public static final String Z13AUTHORCODE = "z13-author-code";
	public static final String Z13CALLNO = "z13-call-no";
	public static final String Z13DOCNUMBER = "z13-doc-number";
	public static final String Z13IMPRINT = "z13-imprint";
	public static final String Z13IMPRINTCODE = "z13-imprint-code";
	public static final String Z13ISBNISSN = "z13-isbn-issn";
	public static final String Z13ISBNISSNCODE = "z13-isbn-issn-code";
	public static final String Z13TITLE = "z13-title";
	public static final String Z13YEAR = "z13-year";
	// 读者信息字段
	public static final String Z303HOMELIBRARY = "z303-home-library";
	public static final String Z303ID = "z303-id";
	public static final String Z303NAME = "z303-name";
	public static final String Z303USERLIBRARY = "z303-user-library";
	public static final String Z304DATEFROM = "z305-registration-date";
	public static final String Z304DATETO = "z305-expiry-date";
	public static final String Z304EMAILADDRESS = "z304-email-address";
	public static final String Z304ID = "z304-id";
	public static final String Z304TELEPHONE = "z304-telephone";
	public static final String Z305BORSTATUS = "z305-bor-status";
	public static final String Z305SUBLIBRARY = "z305-sub-library";
	// 借阅及预约字段
	public static final String Z36DUEDATE = "z36-due-date";
	public static final String Z36LOANDATE = "z36-loan-date";
	public static final String Z36SUBLIBRARY = "z36-sub-library";
	public static final String Z37DOCNUMBER = "z37-doc-number";
	public static final String Z37ENDREQUESTDATE = "z37-end-request-date";
	public static final String Z37PICKUPLOCATION = "z37-pickup-location";
	public static final String Z37REQUESTDATE = "z37-request-date";
	// 消息码
	public static final int PARSE_XML_START = 0;
	public static final int PARSE_XML_END = 1;
	public static final int PARSE_MORE_XML_START = 3;
	public static final int PARSE_MORE_XML_END = 4;
	public static final int MSG_PREPARE = 5;
	public static final int MSG_NOLIST = 6;
	public static final int MSG_ERROR = 7;
	public static final int MSG_SUCCESS = 8;
	public static final int PARSE_BOOKISNXML_START = 9;
	public static final int PARSE_BOOKISNXML_END = 10;
	public static final int MSG_GETBOOKUNIONID_SUCCESS = 11;
	public static final int LASSEARCHCOUNT_START = 12;
	public static final int LASSEARCHCOUNT_END = 13;
	public static final int LASSEARCHCOUNT_ERROR = 14;
	public static final int LASSEARCHCOUNT_SUCCESS = 15;
	public static final int LASSEARCHCOUNT_NOLIST = 16;
	public static final int MSG_GETDETAILLAS_END = 17;
	public static final int MSG_PARSEOPAC_FINALSUCCESS = 18;
	public static final int MSG_PARSEOPAC_FINALNODATA = 19;
	public static final int GET_LASHOLDEND = 20;
	// 操作码
	public static final int MSG_ADD_FAVORITE = 21;// 收藏
	public static final int MSG_DELETE_FAVORITE = 22;// 删除收藏
	public static final int MSG_ADD_JOURNALDONE = 23;// 站内检索订制期刊搜索完成
	public static final int MSG_CHECKUSERINFO_START = 24;// 检测用户名密码
	public static final int MSG_CHECKUSERINFO_END = 25;// 检测用户名密码
	public static final int MSG_GETUSERBORROWINFOEND = 26;// 获取用户信息（成功）
	public static final int MSG_PARSERENEWEND = 27;// 续借解析完成
	public static final int MSG_RENEWERROR = 28;// 续借错误
	public static final int MSG_DELETE_DOWNLOAD = 29;// 删除下载文件
	public static final int MSG_RESERVEEND = 30;// 预约完成
	public static final int MSG_RESERVEERROR = 31;// 预约错误
	public static final int VPNLOGOUT_START = 32;// 登出VPN
	public static final int VPN_CHECKAUTH_START = 33;// VPN登录
	public static final int APKUPDATE_START = 34;// 启动更新
	public static final int APKUPDATE_END = 35;// 启动更新结束
	public static final int APKDOWNLOADS_START = 36;// 开始下载安装包
	public static final int APKDOWNLOAD_FINISHED = 37;// 安装包下载完成
	public static final int MSG_ADD_DATABASEDONE = 38;// 站内检索订制数据库搜索完成
	public static final int LASGETSORTSET_END = 39;// 获取排序列表
	public static final int DOCHECKUPDATE_START = 39;// 开启自动更新
	public static final int DOCHECKUPDATE_END = 40;
	// 常量
	public static final int ERROR_WIDTH = 119;
	public static final int ERROR_HEIGHT = 171;
	public static final int ERROR1_WIDTH = 178;
	public static final int ERROR1_HEIGHT = 256;
	/**
	 * UPDATE_ONOFF is the key for the stored update switch. UPDATE_URLINFO points at the XML
	 * document that describes the current version.
	 */
	public static final String UPDATE_ONOFF = "updateonoff";// 升级开关
	public static final String UPDATE_URLINFO = "http://mobile.library.example/LasMobileApp/version.xml";// 升级信息
	public static final String LIVINGDB = "LivingDB";
	/**
	 * SESSIONID and RESERVE_SESSIONID hold the same element name, so either constant matches the
	 * session element in a reply.
	 */
	public static final String SESSIONID = "session-id";
	public static final String SHAREAPPNET = "http://a.app.qq.com/o/simple.jsp?pkgname=com.talsara";// 应用分享链接
	/**
	 * UTF8_ENCODE is a charset name, usable with APIs that take one as a string, such as
	 * URLEncoder.encode(String, String).
	 */
	public static final String NEW_LINE = "\n";
	public static final String UTF8_ENCODE = "UTF-8";
	// uri及其参数
	public static final String LAS_SEARCH_BASEURL = "http://www.library.example/xmlinterface.do?";
	// ----------------------检索参数start------------------------------
	public static final String LAS_SEARCH_ACTIONSEARCH = "action=search";
	public static final String LAS_SEARCH_ACTIONEXPERTSEARCH = "action=expertSearch";
	public static final String LAS_SEARCH_ACTIONSDETAIL = "action=detail";
	public static final String QUERY_AND = "&";
	public static final String ID = "ID";
	/**
	 * These bases already carry their action parameter, so only '&' fragments such as
	 * EXPERTSEARCH_EXPRESSION or SEARCH_ID follow them.
	 */
	public static final String DATABASE_BASEURL = "http://www.library.example/xmlinterface.do?action=database_navigation";
	public static final String EBOOKEXPERT_BASEURL = "http://www.library.example/xmlinterface.do?action=ebook_expertsearch";
	public static final String EBOOKDETAIL_ID = "ebook_unionid";
	public static final String JOURNALEXPERT_BASEURL = "http://www.library.example/xmlinterface.do?action=ejournal_expertsearch";
	public static final String EXPERTSEARCH_EXPRESSION = "&expression=";

	/**
	 * Field values meant to follow SEARCH_FIELD. SEARCH_ANYTYPE "default" searches without naming
	 * a specific field.
	 */
	public static final String SEARCH_ANYTYPE = "default";// 默认主题
	public static final String SEARCH_ISSN = "isn";
	public static final String SEARCH_KEYWORD = "keyword";
	public static final String SEARCH_TITLE = "title";
	public static final String SEARCH_ABSTRACT = "abstract";
	public static final String SEARCH_ORDERINSTITUTE = "collect-institute-name";
	public static final String SEARCH_AUTHOR = "author";
	public static final String SEARCH_QUERY = "&query=";
	public static final String SEARCH_STARTPAGE = "&start=";
	public static final String SEARCH_QUERYSIZE = "&size=";
	public static final String SEARCH_FIELD = "&field=";
	public static final String SEARCH_SORTFIELD = "&sortField=";
	/**
	 * SEARCH_CLASS and SEARCH_SEPEPATE build field:value terms, and SEARCH_AND and SEARCH_OR join
	 * terms with spaces on both sides. For example, "title" + ":" + "x" + " && " + "author:y"
	 * gives "title:x && author:y".
	 */
	public static final String SEARCH_CLASS = "class:";
	public static final String SEARCH_SEPEPATE = ":";
	public static final String SEARCH_PUBLISHER = "publisher";
	public static final String SEARCH_ID = "&id=";
	public static final String SEARCH_BOOK = "图书";
	public static final String SEARCH_JOURNAL = "期刊";
	public static final String SEARCH_AND = " && ";
	public static final String SEARCH_OR = " || ";
	/**
	 * A bare "*" as the type value means no type restriction.
	 */
	public static final String SEARCHTYPEALL = "*";

	// 检索字段
	public static final String SEARCHBY_DEFAULT = "default";
	public static final String SEARCHBY_KEYWORDS = "keyword";
	public static final String SEARCHBY_TITLE = "title";
	public static final String SEARCHBY_AUTHOR = "author";
	public static final String SEARCHBY_ABSTRACT = "abstract";
	public static final String SEARCHBY_PUBLISHER = "publication-name";
	public static final String SEARCHBY_ISSBN = "isn";
	public static final String SEARCHBY_STANDARDNO = "isn";

	/**
	 * SORTFIELD_ and SORTORDER_ values are the same except for title: SORTFIELD_TITLE is "title_s"
	 * and SORTORDER_TITLE is "title-firstletter", so pick the set the target request expects.
	 */
	public static final String SORTFIELD_SCORE = "score";// 排序字段（相关度）
	public static final String SORTFIELD_TITLE = "title_s";// 排序字段（标题）
	public static final String SORTFIELD_FLUFACTOR = "flufactor_f";// 排序字段（期刊影响因子-期刊）
	public static final String SORTFIELD_YEAR = "year";// 排序字段（发表年-图书）
	public static final String SORTORDER_RELATIVE = "score";// 默认排序字段（相关度）
	public static final String SORTORDER_TITLE = "title-firstletter";// 排序字段（标题）
	public static final String SORTORDER_JOURNALINFLUENCE = "flufactor_f";// 排序字段
	public static final String SORTORDER_DATE = "year";// 排序字段（发表年）

	/**
	 * Each holdings-search base ends in an index code followed by '=', so the search term is
	 * appended right away, then GUANCANG_BASE and a base code. For example, term "java" gives
	 * "...request=wrd=java&base=CAS01". The bases differ only in that index code.
	 */
	public static final String GUANCANG_FINDBASEURL = "http://opac.library.example/X?op=find&request=wrd=";// 馆藏检索url
	public static final String GUANCANG_FINDTITLEURL = "http://opac.library.example/X?op=find&request=wti=";
	public static final String GUANCANG_FINDISBNURL = "http://opac.library.example/X?op=find&request=isb=";
	public static final String GUANCANG_FINDISSNURL = "http://opac.library.example/X?op=find&request=iss=";
	public static final String GUANCANG_FINDCALURL = "http://opac.library.example/X?op=find&request=cal=";
	public static final String GUANCANG_BASE = "&base=";
	public static final String GUANCANG_ACTION = "guancangaction";
	public static final String GUANCANG_SEARCHLANG = "guancangsearchtype";
	// 还书、续借参数url
	public static final String LASRENEW_BASEURL = "http://opac.library.example/X?op=renew&library=CAS50";
	public static final String LASRENEW_BORID = "&bor-id=";
	public static final String LASRENEW_ITEMCODE = "&item_barcode=";
	public static final String LASRENEW_LNG = "&CON_LNG=chi";
	// 预约参数url
	public static final String LASRESERVE_BASEURL = "http://opac.library.example/X?op=hold-req-nlc&item-barcode=";
	public static final String LASRESERVE_BORID = "&bor_id=";
	public static final String LASRESERVELANG = "&CON_LNG=chi";
	public static final String LASRESERVE_LIBRARY = "&library=";
	// 预约结果
	public static final String RESERVE_REPLY = "reply";
	public static final String RESERVE_OK = "ok";
	public static final String RESERVE_ERROR = "error";
	public static final String RESERVE_SESSIONID = "session-id";
	// 认证参数
	public static final String USERAUHEN_BASEURL = "http://opac.library.example/X?op=bor-auth&bor-id=";
	public static final String USERAUTHEN_VER = "&verification=";
	public static final String USERAUTHEN_LNG = "&CON_LNG=chi";
	// 借阅
	public static final String LASBORROWBASE = "http://opac.library.example/X?op=bor-info&bor-id=";
	public static final String LASBORROWVER = "&verification=";
	public static final String LASBORROWPARAMS = "&cash=Y&LOANS=Y&HOLD=Y";
	public static final String LASRORROWLANG = "&CON_LNG=chi";
	// 排序
	public static final String LASSORTSET_BASEURL = "http://opac.library.example/X?op=sort-set&library=";
	public static final String SORTORDER1 = "&sort_order_1=";
	public static final String SORTCODE1 = "&sort_code_1=";
	public static final String SORTORDER2 = "&sort_order_2=";
	public static final String SORTCODE2 = "&sort_code_2=";
	public static final String SORTORERYEAR = "01";// 按年份排序
	public static final String SORTORERAUTHOR = "02";// 按作者排序
	public static final String SORTORERTITLE = "03";// 按标题排序
	public static final String SORTORERCLASSNO = "04";// 按分类号排序
	public static final String SORTORDER_ASC = "A";
	public static final String SORTORDER_DESC = "D";
	// 新书查询
	public static final String NEWBOOK_DATAIEM = "newbookdataitem";
	/**
	 * The new-book item request ends in "doc_number=", so the document number comes first and
	 * NEWBOOKSEARCHLIB with a base code follows it.
	 */
	public static final String NEWBOOKBASEURL = "http://opac.library.example/X?op=item-data-nlc&doc_number=";
	public static final String NEWBOOKSEARCHLIB = "&base=";

	// 新书推荐
	public static String NEWBOOKRECOMMEND_URL = "http://opac.library.example/cgi-bin/newbook_xml.cgi?&shelf_date_from=180&max_entry=100";
	
	
	/**
	 * Key names for stored history and for values handed between screens. Sender and receiver must
	 * use the same constant.
	 */
	public static final String AUTOCOMPLETE_KEY = "autosearchhistory";
	public static final String LASSEARCH_BASE = "lassearchbase";
	public static final String LASSEARCH_ISN = "lasisn";
	public static final String LASSEARCH_NO = "lasno";
	public static final String LASDETAIL_BK_ISN = "lasbkisb";
	public static final String LASDETAIL_JOURNAL_ISN = "lasjournaliss";
	public static final String LASDETAIL_TITLE = "lastitle";
	public static final String LASDETAIL_TYPE = "lastype";
	public static final String LASFAVORITE_TYPE = "lasfavtype";
	// 详细信息检索
	public static final String LAS_DETAILSEARCH_BASEURL = "http://www.library.example/";
	public static final String LASDETAILSEARCH_BASE = "&base=";
	/**
	 * LASDETAILSEARCH_BASEURL already ends in "set_entry=", so the entry value follows it
	 * directly. LASDETAILSEARCH_SETENTRY carries the same parameter for strings built on another
	 * base.
	 */
	public static final String LASDETAILSEARCH_BASEURL = "http://opac.library.example/X?op=present&set_entry=";
	public static final String LASDETAILSEARCH_SETENTRY = "&set_entry=";
	public static final String LASDETAILSEARCH_SETNUMBER = "&set_number=";
	public static final String SETNUMBER = "set_number";
	public static final String AUTOCOMOLETE_DEFAULTV = "";
	/**
	 * Positions inside a book-info array. Title is 0, author 1, publisher 2 and ISBN 3, which is
	 * not the order the constants are declared in.
	 */
	public static final int BOOKAUTHOR_INDEX = 1;
	public static final int BOOKTITLE_INDEX = 0;
	public static final int BOOKPUBLISHER_INDEX = 2;
	public static final int BOOKISBN_INDEX = 3;
	/**
	 * Both cover bases end in "isbn=", so the ISBN is appended with no separator.
	 */
	public static final String BOOKCOVER_BASEURL = "http://203.0.113.1/index.php?client=libcode&isbn=";
	public static final String BOOKCOVER_BASEURL_HK = "http://opac.uic.edu.hk/cgi-bin/isbn_cover.cgi?isbn=";
	// 豆瓣
	public static final String DOUBAN_BASEURL = "http://book.douban.com/isbn/";
	public static final String BOOK_COVER = "/cover";
	// 豆瓣图书推荐
	public static final String BOOK_DOUBANRECOMMEND = "http://book.douban.com";
	// resultlist(搜索结果名称)
	public static final String RECORDLIST = "RecordList";
	public static final String RECKEY = "rec-key";
	public static final String FACET_LIST = "Facet_List";
	public static final String RECORD = "Record";
	public static final String DETAIL = "detail";
	public static final String EXPRESSION = "Expression";
	public static final String DATA_SOURCE = "Data-source";
	public static final String RN = "rn";
	// key
	public static final String SELECT_JOURNAL_PARAMETER = "selectjournalparam";

	/**
	 * Record field element names. ARTICLE_TYPE and ARTICLE_TITLE are Chinese display labels, not
	 * element names.
	 */
	public static final String TITLE = "Title";
	public static final String AUTHOR = "Author";
	public static final String AUTHORLIST = "AuthorList";
	public static final String PUBLISHER = "Publisher";
	public static final String YEAR = "Year";
	public static final String ISSN = "ISSN";
	public static final String JOURNALTITLE = "JournalTitle";
	public static final String VOLUME = "Volume";
	public static final String ISSUE = "Issue";
	public static final String PERIOD = "Period";
	public static final String JOURNAL = "Journal";
	public static final String SUBTYPE = "SubType";
	public static final String SUBTYPELIST = "SubTypeList";
	public static final String ARTICLE_TYPE = "文献类型";
	public static final String ARTICLE_TITLE = "标题";
	public static final String TYPE = "Type";
	public static final String EXPECTED = "expected";
	/**
	 * Element names for a holdings item: due date, the chronology and enumeration parts,
	 * sub-library, item data and status.
	 */
	public static final String DUEDATE = "due-date";
	public static final String DUEHOUR = "due-hour";
	public static final String CHRONOLOGICALI = "chronological-i";
	public static final String CHRONOLOGICALJ = "chronological-j";
	public static final String CHRONOLOGICALK = "chronological-k";
	public static final String ENUMERATIONA = "enumeration-a";
	public static final String ENUMERATIONB = "enumeration-b";
	public static final String ENUMERATIONC = "enumeration-c";
	public static final String SUBLIBRARY = "sub-library";
	public static final String ITEM = "item";
	public static final String ITEML = "item-l";
	public static final String ITEMH = "item-h";
	public static final String ITEMDATA = "item-data";
	public static final String ITEMPROCESSSTATUS = "item-process-status";
	public static final String ITEMSTATUS = "item-status";
	public static final String LOANSTATUS = "loan-status";
	public static final String BORAUTH = "bor-auth";
	public static final String HOLD_REQ = "hold-req";
	public static final String SCAN_RESULT = "scan_result";
	public static final String FIND = "find";
	public static final String FINE = "fine";
	public static final String REQUESTED = "requested";
	public static final String ONHOLD = "on-hold";
	/**
	 * Key names for label-scan results, screen positions and the search parameters passed between
	 * screens.
	 */
	public static final String MSG_LABELMODE = "labelmode";
	public static final String LABELSCAN_PICRESULT = "labelscanpicresult";
	public static final String LABELSCAN_RESULT = "labelscanresult";
	public static final String DOCUMENTSHOW_POS = "documentshowpos";
	public static final String EBOOK_SEARCHPARAMS = "ebooksearchparasm";
	public static final String EBOOK_SEARCHTYPE = "ebooksearchtype";
	public static final String EBOOK_SEARCH = "电子图书检索";

	public static final String DATABASE_SEARCHPARAMS = "databasesparams";
	public static final String JOURNAL_SEARCHPARAMS = "journalsearchparam";
	public static final String LAS_SEARCHACTION = "lasserachaction";
	public static final String MAINSEARCH_PARAMS = "mainsearchparam";
	public static final String SELECT_DB_PARAMETER = "selectdbparameter";
	public static final String MAINSEARCH_HISTORYPS = "mainsearchhistoryps";
	public static final String EBOOK_SEARCHALL = "ebooksearchall";
	public static final String EBOOK_SEARCHBYTYPE = "ebooksearchbytype";
	public static final String EBOOK_TYPE_NAME = "ebooktypename";
	public static final String EBOOK_TYPE_NAV = "ebooktypenav";
	/**
	 * DBXUEKETYPENAV and XUEKETYPENAV end in ':', so a subject value added to them forms a
	 * field:value filter term.
	 */
	public final static String DATABASE_XUEKETYPE = "databasexktype";
	public final static String DBXUEKETYPENAV = "subject_facet:";
	public final static String JOURNAL_XKTYPE = "journalxktype";
	public final static String XUEKETYPENAV = "caslc-name:";
	/**
	 * Element names for call numbers and for error text and codes in OPAC replies.
	 */
	public final static String CALLNO1 = "call-no-1";
	public final static String CALLNO2 = "call-no-2";
	public final static String ERROR_TEXT1 = "error-text-1";
	public final static String ERROR_TEXT2 = "error-text-2";
	public final static String ERROR_CODE1 = "error-code-1";
	public final static String ERROR_CODE2 = "error-code-2";
	/**
	 * Element names for the ways a document can be obtained. STYPE_ below are separate int tags
	 * numbered 0 to 4.
	 */
	public final static String BORROW_ACCESS = "borrow_access";
	public final static String HELP_ACCESS = "help_access";
	public final static String ONLINE_ACCESS = "online_access";
	public final static String TRANSMIT_ACCESS = "transmit_access";
	public final static String OALNLINE_ACCESS = "OAonline_access";
	public final static String ONLINE_SHELF = "online_shelf";
	public final static String ONLINE_URL = "online_url";
	// 获取方式类型
	public static final int STYPE_ONLINE = 0;
	public static final int STYPE_TRANSMIT = 1;
	public static final int STYPE_ONSHELF = 2;
	public static final int STYPE_BORROW = 3;
	public static final int STYPE_HELP = 4;
	public final static String NEWSINFO = "newsinfo";
	public final static String SERVICEINFO = "serviceinfo";
	public final static String NO = "No";
	public final static String LIGHT = "Light";

	/**
	 * Paging element names. TOTALPAGE is spelled "Totalpage", so lookups must match that case.
	 */
	public final static String STARTPAGE = "StartPage";
	public final static String ENDPAGE = "EndPage";
	public final static String TOTALPAGE = "Totalpage";
	public final static String SET_SHAREDPRENAME = "setsharedpre";
	public static final String FAVORITE_IDPARAM = "favoriteidparam";
	/**
	 * Element names from the search-interface result header, including start, hits, page size,
	 * sort field and search text.
	 */
	public static final String INTERFACERESULT_START = "Start";
	public static final String INTERFACERESULT_HITS = "Hits";
	public static final String INTERFACERESULT_HISTORY = "History";
	public static final String INTERFACERESULT_SEARCH_TEXT = "SearchText";
	public static final String INTERFACERESULT_SORTFIELD = "SortField";
	public static final String INTERFACERESULT_PAGESIZE = "PageSize";
	public static final String INTERFACERESULT_FIELD = "Field";
	// bor_info数据处理
	public static final String REPLY = "reply";
	public static final String ERROR = "error";
	public static final String NOENTRIES = "no_entries";
	public static final String NORECORDS = "no_records";
	public static final String ONSHELF_KEY = "在架状态";
	public final static String DETAIL_ID = "detailid";
	// 数据库和电子图书种类列表
	public final static String FACET = "facet";
	public final static String NOTE = "note";
	// OPAC记录字段
	public final static String OPAC_AUTHOR_FR = "100";
	public final static String DESCRIPTION = "description";
	public final static String OPAC_ISSN_FR = "020";
	public final static String OPAC_TITLE_FR = "245";
	public final static String OPAC_YEAR_FR = "260";
	public final static String OPAC_ISSN = "010";
	public final static String OPAC_TITLEAUTHOR = "200";
	public final static String OPAC_PUBLISHERYEAR = "210";
	public final static String OPAC_LOAD = "215";
	public final static String OPAC_ABSTRACT = "330";
	public final static String OPAC_CCLASS = "690";
	public final static String OPAC_CASLC = "692";
	/**
	 * Element and attribute names that make up an OPAC present reply, from the record header down
	 * to each subfield's label.
	 */
	public final static String OPAC_RECORD = "record";
	public final static String OPAC_RECORDHEADER = "record_header";
	public final static String OPAC_SETENTRY = "set_entry";
	public final static String OPAC_DOCNUMBER = "doc_number";
	public final static String OPAC_METADATA = "metadata";
	public final static String OPAC_OAIMARC = "oai_marc";
	public final static String OPAC_FIXFIELD = "fixfield";
	public final static String OPAC_VARFIELD = "varfield";
	public final static String OPAC_SUBFIELD = "subfield";
	public final static String OPAC_ID = "id";
	public final static String OPAC_LABEL = "label";
	public final static String OPAC_FMT = "FMT";
	public final static String OPAC_LDR = "LDR";
	/**
	 * Single-letter subfield codes a to k, compared as strings against the label attribute.
	 */
	public final static String OPAC_A = "a";
	public final static String OPAC_B = "b";
	public final static String OPAC_C = "c";
	public final static String OPAC_D = "d";
	public final static String OPAC_E = "e";
	public final static String OPAC_F = "f";
	public final static String OPAC_G = "g";
	public final static String OPAC_H = "h";
	public final static String OPAC_I = "i";
	public final static String OPAC_J = "j";
	public final static String OPAC_K = "k";
	public final static String SUBJECT = "Subject";
	public final static String ABOUT_SHAREDPRE = "aboutsharedpre";
	public final static String SEARCHLASDETAIL = "searchlasholddetail";
	// 收藏类型
	public final static String FAVORITETYPE_JOURNALP = "期刊论文";
	public final static String FAVORITETYPE_THESISP = "学位论文";
	public final static String FAVORITETYPE_CONFERENCEP = "会议论文";
	public final static String FAVORITETYPE_JOURNAL = "期刊";
	public final static String FAVORITETYPE_EBOOK = "图书";
	public final static String FAVORITETYPE_CROSSDB = "全文库";
	public final static String FAVORITETYPE_PATENT = "专利";
	public final static String FAVORITETYPE_STANDARD = "标准";
	public final static String FAVORITETYPE_REPORT = "科技报告";
	public final static String FAVORITETYPE_NEWLASBOOK = "新书";
	public final static String FAVORITETYPE_LASHOLD = "馆藏";
	public final static String FAVORITETYPE_ACIENT = "古籍";
	/**
	 * Time-range filter labels for favorites, matched by their displayed text.
	 */
	public final static String FAV_RECHALFYEAR = "近半年";
	public final static String FAV_RECTHREEYEAR = "近三个月";
	public final static String FAV_RECONEMONTH = "近一个月";
	public final static String FAV_RECWEEK = "近一周";
	public final static String FAV_ALL = "全部";
	/**
	 * The separators carry trailing spaces, so joined parts already come out spaced, for example
	 * "1. Title".
	 */
	public final static String ADDINFO_SEPARA = "; ";
	public final static String TITLENUM_SEPARATOR = ". ";
	public final static String TITLECONTENTSEPA = ":  ";
	public final static String LAS_DATEFROM = "datefrom";
	public final static String LAS_DATETO = "dateto";
	public final static String Z30BARCODE = "z30-barcode";// 条码号
	public final static String DETAILITEMINFO = "detailiteminfo";

	/**
	 * VPN settings keys and server. VPN_BASEURL is a bare host with no scheme, and the port is
	 * kept separately as the int 443.
	 */
	public final static String VPN_ONOFF = "vpnonoff";// vpn开关
	public final static String VPN_RMPWDCB_STATE = "vpnrmpwdstate";// 记住密码复选框状态
	public final static String VPN_NAME = "vpnname";// vpn用户名
	public final static String VPN_PWD = "vpnpwd";// vpn密码
	public final static String VPN_DEFAULT_VALUE = "";// vpn默认值
	public final static String VPN_BASEURL = "203.0.113.3";// vpn基础地址
	public final static int VPN_BASEPORT = 443;// vpn端口号
	public final static String VPN_SHAREDPRENAME = "vpn_info";// vpn的sp文件

	/**
	 * File name for stored user information, and the key that identifies a download.
	 */
	public final static String LASUSERINFO_SHAREDPRENAME = "las_userinfo";// las的用户信息sp文件名
	public final static String DOWNLOADINFO_ID = "downloadid";// 下载文件的唯一标识
	/**
	 * ERROR1 holds the same element name as ERROR_TEXT1.
	 */
	public final static String ERROR1 = "error-text-1";

	public final static String HELP_ITEM_POS = "helpitempos";
	public final static String HELP_ITEM_TITLE = "helpitemtitle";

	/**
	 * Builds a cover address by joining BOOKCOVER_BASEURL, the ISBN and BOOK_COVER with no
	 * encoding. For example, "9787111" gives "...isbn=9787111/cover". A null ISBN becomes the text
	 * "null" under Java string concatenation.
	 */
	public static String getImgUrl(String isbn) {
		String url = BOOKCOVER_BASEURL + isbn + BOOK_COVER;
		return url;
	}

	// 标题中追加的分隔符
	public static final String SEMICOLON = "\"";
	/**
	 * The bracket separators include an outer space, so "Title" + LEFT_BRACE + "2010" +
	 * RIGHT_BRACE gives "Title (2010) ".
	 */
	public static final String LEFT_BRACE = " (";
	public static final String RIGHT_BRACE = ") ";
}
