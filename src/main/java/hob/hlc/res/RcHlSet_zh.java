/*
 * Fills a resource table with the Chinese texts for sign-in, server connection and directory or
 * account errors. getContents passes each text to the inherited put under a single-character key
 * written as a Unicode escape, with HELPBASE as the one readable key. Most error texts begin with
 * a four-digit code. Some entries are pieces or templates for callers to finish: they end in a
 * colon, start with spaces, a comma or a line break, or carry {0} and {1} markers.
 */
package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

/** Ressourcenklasse fuer Anmeldung und Serververbindung (chinesisch). */

public class RcHlSet_zh extends HashtableResourceBundle
{
 protected final void getContents()
 {
   put("\u0102", "HOB Message");
   put("\u0200", "连接HOB Enterprise Access");
   put("\u022f", "新建连接HOB Enterprise Access的用户");
   put("\u0230", "连接LDAP服务器");
   put("\u0201", "用户名:");
   put("\u0202", "密码:");
   put("\u0203", "新密码:");
   put("\u0204", "从新输入密码:");
   put("\u0205", "保存密码");
   put("\u020d", "Change password");
   put("\u0206", "语境:");
   put("\u0207", "连接网络服务器");
   put("\u0208", "EA Server 地址:");
   put("\u0209", "备份 EA Server:");
   put("\u020a", "EA Server 端口号:");
   put("\u020b", "可用服务器:");
   put("\u020c", "Find user");
   put("\u0210", "登录");
   put("\u0211", "新建");
   put("\u0212", "取消");
   put("\u0213", "展开 >>");
   put("\u0214", "简缩 <<");
   put("\u0215", "默认");
   put("\u0216", "查找");
   put("\u0217", "选择");
   put("\u0218", "帮助");
   put("\u0219", "确定");
   put("\u0220", " EA Server连接选项");
   put("\u0222", "密码不一致。\n请对比两行字符并注意大小写。");
   put("\u0223", "在 \"重新输入密码:\"框中再次输入所选密码。");
   put("\u0226", "请给EA Server端口号输入一个有效的整数。");
   put("\u0227", "请给EA Server端口号输入一个范围在1到65535的有效整数。");
   put("\u0228", "原因不明的错误 (S.N.A.F.U.).");
   put("\u0231", "LDAP 服务器地址:");
   put("\u0232", "备份 LDAP 服务器:");
   put("\u0233", "LDAP 服务器端口号:");
   put("\u0236", "LDAP 服务器连接选项");
   put("\u0300", "用户");
   // {0} is the only marker here; the save failure's detail text fills it, after a line break.
   put("\u0500", "保存文件时出错。\n详情: \"{0}\"");
   put("\u7010", "7010 找不到'portal.db'目录。");
   put("\u7011", "7011 找不到服务器选项文件。");
   // The trailing colon and space leave room for the missing item's name to follow on the same
   // line.
   put("\u7012", "7012 找不到项: ");
   put("\u7013", "7013 找不到带用户选项的文件");
   put("\u7014", "7014 密码不对");
   put("\u7015", "登录中断");
   put("\u7016", "7016 对象尝试连接数据库。自版本1.3.00起这是不允许的。");
   put("\u7017", "7017 无效语境: ");
   put("\u7021", "7021 读取文件出错: ");
   put("\u7022", "7022 读取文件出错 , 方法错误: ");
   put("\u7023", "7023 找不到文件名。");
   put("\u7031", "7031 写入文件出错: ");
   put("\u7032", "7032 不能写入带用户编号的文件。");
   put("\u7033", "7033 没有指明对象管理。");
   put("\u7034", "7034 登录的用户不是对象管理员。");
   put("\u7041", "7041 删除文件出错: ");
   put("\u7061", "7061 新建项出错 ");
   put("\u7062", "7062 \t用户已经存在: ");
   put("\u7063", "7063 缺少运行此应用程序的授权。\n\n(HOB EA 管理 > EA Server 菜单 > 配置... > 性能栏)");
   put("\u7071", "7071 删除项出错");
   put("\u7100", "7100 没有连接。");
   put("\u7101", "7101 没有管理员授权。");
   put("\u7102", "7102 错配若干参数。");
   put("\u7103", "7103 DN无效 ");
   put("\u7104", "7104 找不到服务器。");
   put("\u7105", "7105 未知主机地址: ");
   put("\u7106", "7106 未知AID。");
   put("\u7107", "7107 参数值无效?");
   put("\u7108", "7108 参数不属于'用户' 或 '组'。");
   put("\u7109", "7109 找不到类。\n");
   put("\u710a", "7110 Cannot write attribute (read only).");
   put("\u7111", "7111 未知或错误的命令 ");
   put("\u7112", "7112 This command is not supported for a LDAP connection ");
   put("\u7113", "7113 连接被中断(可能SSL/TLS出问题)");
   put("\u7114", "7114 You must log in to perform this command.");
   put("\u7115", "7115 客户端版本高于服务器版本。更新服务器版本至少到客户端版本。");
   put("\u7116", "7116 在开始选项中不存在指定的 Base root。");
   put("\u7117", "7117 HOB LDAP扩展要求连接一个LDAP服务器是无效的。\n您想现在安装它吗?");
   put("\u7118", "7118 在网络服务器上找不到用户选项。\n 目录 \"{0}\" 可能没有在网络服务器上被定义为虚拟目录。");
   put("\u7119", "7119 LDAP连接失败。");
   // Two markers, {0} then {1}, take the client and the server version in that order.
   put("\u711a", "711A Client version ({0}) is incompatible with server version ({1}). Update your client version.");
   put("\u7120", "7120 项不属于 '用户'");
   put("\u7121", "7121 项不属于 '组'。");
   put("\u7200", "7200 不能连接到RACF。");
   put("\u7201", "7201 用户名含有无效字母或太长。");
   put("\u7202", "7202 密码含有无效字母或太长。");
   put("\u7203", "7203 新的密码含有无效字母或太长。");
   put("\u7204", "7204 用户名无效, 在RACF数据库中找不到。");
   put("\u7205", "7205 密码无效。");
   put("\u7206", "7206 新密码无效。");
   put("\u7207", "7207 密码到期, 需要新密码。");
   put("\u7208", "7208 带状态的RACF错误。");
   put("\u7209", "7209 未知标签。");
   put("\u720a", "7210 错误的关联ID。");
   put("\u720b", "7211 未知函数。");
   put("\u7250", "7250 用户名的长度必须小于或等于8个字母。");
   put("\u7251", "7251 密码的长度必须小于或等于8个字母。");
   put("\u7252", "7252 新密码的长度必须小于或等于8个字母。");
   put("\u7253", "7253 无效的关联ID。");
   put("\u7254", "\n7254 超时。");
   // {0} takes the old root name and {1} the new one.
   put("\u7300", "Root项由\"{0}\"命名成\"{1}\"。");
   put("\u7301", "\n您可以输入一个新密码, 如果您禁用启动选项\"自动登录\" (工具菜单>启动选项...>选项). 注意: 此选项不可以再更改, 不然登录必定会失败。如果要继续使用自动登录, 您的管理员必须更改您的HOB Enterprise Access登录密码。");
   put("\u7302", "Remote peer reports: ");
   put("\u7340", "RADIUS服务器拒绝登录。");
   put("\u7341", "RADIUS服务器产生一个challenge。");
   put("\u7342", "这个不支持启动选项\"自动登录\"。");
   put("\u7350", "EA服务器 - RADIUS: 散列值不一致。用户\"{0}\" 可能有登录多次。");
   put("\u7351", "EA服务器 - RADIUS: 散列值到期; 必需重新登录。");
   put("\u7352", "EA服务器 - RADIUS: 在用户表里找不到此用户。");
   put("\u7773", "7773 The user must reset his password.");
   put("\u8000", "找不到启动选项的文件。");
   put("\u8001", "启动选项的文件已被损坏。");
   // Although its key falls among the 02xx labels, it is registered here. The two leading spaces
   // let it follow another word without running into it.
   put("\u0229", "  连接到");
   put("\u8003", "连接到备份用的LDAP服务器。");
   put("\u8050",
       "同计量服务器的联系失败。\n因此会话不能在HOB Licenses Administration登记。\n想知错误详情, 请看Java Console。\n告知您的系统管理员。");
   put("\u8051", "Advice: Check whether 'Users statistics' is activated on EA Server.");
   put("\u8099", "You must establish a SSL-secured connection to Microsoft Active Directory to create an user and set its password.");
   put("\u8100", "HOB EA当前正运行在安全模式中。不能保存当前更改, 因为保存这些选项的服务器连接已中断。");

   // The value is a relative path ending in a slash, so a help page name can be appended directly.
   put("HELPBASE", "help/en/shared/");

   put("\u9005", "Password changing failed:  ");
   put("\u9006", "User name must not be empty ");
   put("\u9007", "User name does not match ");
   put("\u9008", "Old password does not match ");
   put("\u9000", "使用IBM-RACF认证");
   put("\u9001", "输入一个新密码");
   put("\u9002", "输入密码。");
   put("\u9003", "IBM-RACF的输入无效。");
   put("\u9004", "组件 \"Enterprise Access\" 是收费的。请联系HOB分销商来获取如何购买的信息。 \n 或使用 \"开始选项管理\" (连接模式栏) 把连接改成为 \"WEB-Profile\" 或 \"本地\"。");
   put("\u9020", " 在\"InstallDir/bin/nuwt\"目录找不到HOB UWT");
   put("\u9021", "执行HOB UWT失败! \n 系统错误: \"{0}\" \n Cause: verify if the libraries GNU C version 2.2.4 and GNU GCJ version 2.95 are available!");
   put("\u7035", "7035 访问权限不够");
   put("\u7036", "7036 证书无效");
   // Starts with a comma and a space, so it reads as a tail appended after a name.
   put("\u8004",", 不可用于寻找管理员");
 }
}
