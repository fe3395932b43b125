/*
 * Constants for the server endpoints. Most API URLs are ServerAddress plus a slash and a function
 * number; the help, notice, agreement and payment paths hang off ServerDownAddress instead.
 * Nothing here is fetched. toQuery and UpLoadCidService post to these strings, and both first post
 * FunID 1 to QueryUrl to get a timestamp before the real call.
 */
package cn.com.garrania.www.app;

/**
 * Fields of an interface are implicitly public static final, so callers read them as
 * URLApiInfo.NAME or inherit them by implementing the interface.
 */
public interface URLApiInfo {

    /**
     * Host and path without a scheme; ServerAddress adds the https prefix.
     */
    public static final String baseIP = "www.meter-service.example/GPRSService/GPRSService";
    public static final String ServerAddress = "https://"+baseIP;//远程服务器地址
    /**
     * Base for the APP and WeiXin paths below, rather than ServerAddress.
     */
    public static final String ServerDownAddress = "https://www.meter-service.example/";//文件下载服务器地址

    /**
     * Spelled out in full, but the same text as ServerAddress; toQuery and sendClientId post FunID
     * 1 here for the timestamp.
     */
    public static final String QueryUrl = "https://www.meter-service.example/GPRSService/GPRSService";

    /**
     * Each function constant appends its number as a path segment; for example, LOGIN is
     * ServerAddress followed by "/3".
     */
    public static final String LOGIN = ServerAddress+"/3";//	输入手机号码和密码直接登陆
    public static final String SendYZM = ServerAddress+"/5";//发送短信验证码接口
    public static final String FaMenControl = ServerAddress+"/13";//开门阀门控制接口
    public static final String GetBasicInfo = ServerAddress+"/2";	//获取用户手机号码的基本信息
    public static final String ForgetPsd = ServerAddress+"/9";//	通过手机号码修改密码接口
    public static final String ChongZhiRecord = ServerAddress+"/15";//	获取表计的基础信息，需要传入表号
    public static final String ReCharge = ServerAddress+"/10";//用户直接充值接口，需要4值：充值类别，充值方式，充值金额，与表直连
    public static final String JiaoFeiRecord = ServerAddress+"/16";//	获取用户的交费记录
    public static final String JiaoFei = ServerAddress+"/12";//用户用微信或电子邮箱方式交费
    public static final String RAccountInfo = ServerAddress+"/7";//	获取阶梯气价
    public static final String BasicInfo = ServerAddress+"/26";	//获取用户的基本信息
    public static final String EditBasicInfo = ServerAddress+"/27";//	直接修改用户基本信息
    public static final String Repley = ServerAddress+"/19";	//回复消息
    /**
     * Built from ServerDownAddress plus an APP path, so these four are not numbered functions.
     */
    public static final String HelpInfo = ServerDownAddress+"/APP/HelpInfo";// 帮助文档接口地址
    public static final String NotifyList = ServerDownAddress+"/APP/NotifyList";// 通知接口
    public static final String InfoList = ServerDownAddress+"/APP/InfoList";// 公告接口
    public static final String Agreement = ServerDownAddress+"/APP/Agreement";//协议接口
    public static final String BindMeter = ServerAddress+"/30";//直接绑定表号接口
    public static final String UnBindMeter = ServerAddress+"/31";//直接解除绑定接口
    public static final String SetDefaultMeter = ServerAddress+"/32";//设置默认表
    public static final String GetMeterArray = ServerAddress+"/4";	//获取绑定表号数组
    public static final String SetMeterWarnValue = ServerAddress+"/33";//设置表的报警参数
    public static final String EditPassword = ServerAddress+"/28";//直接修改用户密码
    public static final String EditMeterNickName = ServerAddress+"/28";//直接修改表别名
    public static final String YearHistoryUseDetail = ServerAddress+"/17";//获取用户年的气量折线数据
    public static final String MonthHistoryUseDetail = ServerAddress+"/18";//获取用户的月历史气量数据
    public static final String GetConnectMeterInfoList = ServerAddress+"/34";//获取用户绑定的所有表的连接列表和表连接服务器的IP地址
    public static final String GasPerCost = ServerAddress+"/35";//获取表单价接口
    public static final String GetMeterInfo = ServerAddress+"/36";//获取用户表状态信息
    public static final String GetMeterOriginalInfo = ServerAddress+"/37";//获取表原始信息
    public static final String Exit = ServerAddress+"/37";//用户直接退出接口
    public static final String GetMeterBusinessInfo = ServerAddress+"/38";//获取表业务信息
    public static final String CheckMeterGetInfo = ServerAddress+"/39";//非居民自助表检查最新报警查询
    public static final String PayRequestMeney = ServerAddress+"/41";//用户交费前获取所需要充值的金额接口
    /**
     * Also built from ServerDownAddress, under a WeiXin path instead of APP.
     */
    public static final String WeixinPayURL = ServerDownAddress+"/WeiXin/AppPrePay";//微信交费接口

    public static final String SendPayRequestData = ServerAddress+"/42";//发送用户充值数据接口
    public static final String CheckMeterSendInfo = ServerAddress+"/41";//非居民自助表自动打开报警接口
    public static final String SetFamen = ServerAddress+"/43";//设置关阀接口
    public static final String SetFamenResult = ServerAddress+"/44";//获取关阀结果接口

    // 短信验证码接口
    public static final String SENDYZM = "http://106.ihuyi.cn/webservice/sms.php?method=Submit";
}
