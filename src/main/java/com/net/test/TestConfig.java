package com.net.test;

//测试的常量设置类
public class TestConfig {

	//版本
	public static String version = "2.11";
	//间隔时间
	public static String interval = "interval";
	//网页测试数据
	public static String webPageTestData = "WebPageTestData";
	//视频测试数据
	public static String videoTestData = "VideoTestData";
	//网页测试参数设置 webPageTestConfig
	public static String webPageTestConfig = "webPageTestConfig";
	//视频测试参数设置 videoTestConfig
	public static String videoTestConfig = "videoTestConfig";
	//ping 测试参数设置 pingTestConfig
	public static String pingTestConfig = "pingTestConfig";
	//下载测试参数设置 doownLoadTestConfig
	public static String doownLoadTestConfig = "doownLoadTestConfig";
	
}
