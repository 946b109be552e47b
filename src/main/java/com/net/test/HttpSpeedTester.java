/*
 * Measures HTTP and HTTPS performance over raw sockets for three kinds of test: a web page with
 * its sub-resources, video playback stalls (a static model and a timer-based model), and a plain
 * file download. Each test resolves DNS, opens a socket with openSocket, writes a hand-built GET
 * with sendRequest, and reads the status line and headers byte by byte with readHeaders and
 * parseHeaders. It follows up to 10 chained 302 responses, then reads the body through readBody or
 * a timed read loop, storing phase timings and speeds in a result object. The static tests share
 * only the log tag and timeout. measureCustomVideo keeps its state in instance fields that its
 * read loop and a 10 ms timer task both use, so each instance suits a single run.
 */
package com.net.test;

import diagnosis.SpeedTestResult;
import diagnosis.VideoTestResult;
import diagnosis.WebPageTestResult;

import com.net.test.common.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HttpSpeedTester {
	
	private static String tag = "HttpClient";
	/**
	 * Used as both the connect timeout and the read timeout (SO_TIMEOUT) for every socket, so a
	 * server that stays silent for 5000 ms makes a blocked read throw SocketTimeoutException,
	 * which is an IOException.
	 */
	private static int timeoutMillis = 5*1000;

	/**
	 * Static tests need no instance; an instance matters only for measureCustomVideo,
	 * startCustomVideoTest and stop.
	 */
	public HttpSpeedTester(){
		Logger.log(tag, "------->" +TestConfig.version);
	}
	
	/**
	 * 标准网页打开逻辑计算
	 * */
	public static WebPageTestResult measurePage(String url, int count) {
		// The result is created before the redirect-depth check, so even an early return carries
		// the URL. count is the number of redirects already followed; at 10 the method returns
		// with nothing but the URL set.
		WebPageTestResult webPageTestedResult = new WebPageTestResult();
		webPageTestedResult.setUrl(url);
		if(count>=10){
			Logger.log(tag, "302跳转 --> 超过10次返回null");
			return webPageTestedResult;
		}
		PrintWriter pw = null;
		Socket scoket = null;
		try {
			// page supplies the host, scheme, port and path used below, and later holds the parsed
			// headers and body.
			HttpRequest page = new HttpRequest(url);
			Logger.log(tag, page.buildUrl());
			// 开始时间
			long startTime = System.currentTimeMillis();
			webPageTestedResult.setStartTime(formatTime(startTime));
			// DNS解析
			InetAddress inetAddr = InetAddress.getByName(page.getHost());

			String ip = inetAddr.getHostAddress();
			Logger.log(tag,"dns -->"+ ip);
			
			//保存第二次发送请求，需要使用
			page.setIp(ip);
			// Caches the resolved address by host name, so fetchResource can reuse it for
			// sub-resources on the same host without another lookup.
			page.putAddress(page.getHost(), inetAddr);
			
			long dnsTime = System.currentTimeMillis();
			// dnsDelay covers only the InetAddress.getByName call, e.g. startTime 1000 and dnsTime
			// 1020 give 20 ms.
			webPageTestedResult.setDnsDelay(dnsTime - startTime);
			// 建立链接
			scoket = openSocket(inetAddr, page.getScheme(), page.getPort());
			
			long connectTime = System.currentTimeMillis();
			webPageTestedResult.setConnectDelay(connectTime - dnsTime);
			InputStream is = null;
			if (scoket.isConnected()) {
				OutputStream os = scoket.getOutputStream();
				pw = new PrintWriter(os, true);
				// 发送请求
				sendRequest("GET", pw, page.getPath(), page.getHost());
			}
			
			long sendRequestTime = System.currentTimeMillis();
			webPageTestedResult.setSendRequestDelay(sendRequestTime - connectTime);
			// 接收响应
			is = scoket.getInputStream();
			
			// readHeaders reads one byte at a time and stops right after the blank line, so the
			// stream is left exactly at the first body byte for readBody.
			HttpResponseHeaders headers = readHeaders(is);
			page.setResponse(headers);
			long firstBufferTime = System.currentTimeMillis();
			// firstPackageDelay is measured from startTime, so it includes DNS, connect, send and
			// the server's wait. For example 20 + 30 + 1 + 49 gives 100 ms.
			webPageTestedResult.setFirstPackageDelay(firstBufferTime-startTime);

			// Only the exact status "302" takes this path; any other status falls through, and its
			// body is read as the page.
			if(headers != null && headers.getStatus() != null && headers.getStatus().equals("302")){
				String location = headers.getLocation();
				if(location!=null && location.startsWith("//")){
					location = page.getScheme()+":"+location;
				}
				if(location!=null && location.startsWith("http")){
					scoket.close();
					// The recursive call returns its own new result, so the timings of this
					// redirecting hop are replaced by those of the next hop.
					return measurePage(location, count+1);
				}
				if(location!=null && location.startsWith("/")){
					// The 302 body must be drained first so that the next response on this
					// keep-alive connection starts at a header line. A Location that starts with
					// neither "http" nor "/" is ignored, and the 302 body itself becomes the page.
					readBody(is, headers);
					sendRequest("GET", pw, location, page.getHost());
					headers = readHeaders(is);
					page.setResponse(headers);
				}
			}
			byte[] body = readBody(is,headers);
			page.setBody(body);
			Logger.log(tag, "响应内容-->"+page.getBodyString());
			long readTime = System.currentTimeMillis();
			webPageTestedResult.setReceiveResponseDelay(readTime - firstBufferTime);
			long delayOpenTime = readTime - startTime;
			webPageTestedResult.setPageOpenDelay(delayOpenTime);
			
			//创建文件
			if(headers==null || headers.getContentType()==null || !headers.getContentType().contains("text/")){
				Logger.saveFile(page.getBody(), page.getFileName());
				pw.close();
				is.close();
				scoket.close();
				long endTime = System.currentTimeMillis();
				webPageTestedResult.setEndTime(formatTime(endTime));
				long firstScreenTimeOpenDelay = endTime - startTime;
				webPageTestedResult.setFirstScreenDelay(firstScreenTimeOpenDelay);
				
				String pageTestedDelayResult = url + "\n";
				pageTestedDelayResult += "开始时间: " + formatTime(startTime) + "\n";
				pageTestedDelayResult += "结束时间: " + formatTime(endTime) + "\n";
				pageTestedDelayResult += "DNS解析时延 = " + (dnsTime - startTime) + " ms\n";
				pageTestedDelayResult += "建立链接时延 = " + (connectTime - dnsTime) + " ms\n";
				pageTestedDelayResult += "发送请求时延 = " + (sendRequestTime - connectTime) + " ms\n";
				pageTestedDelayResult += "接收响应时延 = " + (readTime - sendRequestTime) + " ms\n";
				pageTestedDelayResult += "首包时延 = " + (sendRequestTime - startTime) + " ms\n";
				pageTestedDelayResult += "页面打开时延 = " + delayOpenTime + " ms\n";
				pageTestedDelayResult += "首屏时延 = " + firstScreenTimeOpenDelay + " ms\n";
				
				Logger.log(tag, pageTestedDelayResult);
				return webPageTestedResult;
			}

			// Sub-resources are fetched one after another in the order stylesheets, scripts,
			// images, then pic elements. Root-relative ones reuse pw and is of this connection, so
			// each response must be read in full before the next request is written.
			Document doc = Jsoup.parse(page.getBodyString());
			Elements links = doc.select("link");
			for (int idx = 0, len = links.size(); idx < len; idx++) {
				Element link = links.get(idx);
				// Only a rel value equal to "stylesheet", ignoring case, qualifies; a value such
				// as "alternate stylesheet" is skipped.
				if (link.attr("rel").equalsIgnoreCase("stylesheet")) {
					String url2 = link.attr("href");
					Logger.log(tag,"Link.href="+ url2);
					fetchResource(page, url2, pw, is);
				}
			}
			Elements scripts = doc.select("script");
			for (int idx = 0, len = scripts.size(); idx < len; idx++) {
				Element script = scripts.get(idx);
				String src = script.attr("src");
				// A script with no src attribute, such as an inline script, yields an empty string
				// here and is skipped.
				if(src!=null && src.trim().length()>0){
					Logger.log(tag,"script.src="+ src);
					fetchResource(page, src, pw, is);
				}
			}
			Elements img = doc.select("img");
			for (int idx = 0, len = img.size(); idx < len; idx++) {
				Element image = img.get(idx);
				
				String src = image.attr("src");
				// Both src and data-src are fetched when both are present, so an image with a
				// lazy-load source counts as two downloads.
				String dataSrc = image.attr("data-src");
				if(src!=null && src.trim().length()>0){
					Logger.log(tag,"img.src="+ src);
					fetchResource(page, src, pw, is);
				}
				if(dataSrc!=null && dataSrc.trim().length()>0){
					Logger.log(tag,"img.data-src="+ dataSrc);
					fetchResource(page, dataSrc, pw, is);
				}
			}
			Elements pic = doc.select("pic");
			for (int idx = 0, len = pic.size(); idx < len; idx++) {
				Element element = pic.get(idx);
				// For pic elements the URL is taken from the element's text content, not from an
				// attribute.
				String src = element.text();
				if(src!=null && src.trim().length()>0){
					Logger.log(tag,"img.pic="+ src);
					fetchResource(page, src, pw, is);
				}
			}
			pw.close();
			is.close();
			scoket.close();
			// 结束时间
			long endTime = System.currentTimeMillis();
			webPageTestedResult.setEndTime(formatTime(endTime));
			// firstScreenDelay runs from startTime until every sub-resource has been fetched and
			// the sockets are closed.
			long firstScreenTimeOpenDelay = endTime - startTime;
			webPageTestedResult.setFirstScreenDelay(firstScreenTimeOpenDelay);
			String pageTestedDelayResult = url + "\n";
			pageTestedDelayResult += "开始时间: " + formatTime(startTime) + "\n";
			pageTestedDelayResult += "结束时间: " + formatTime(endTime) + "\n";
			pageTestedDelayResult += "DNS解析时延 = " + (dnsTime - startTime) + " ms\n";
			pageTestedDelayResult += "建立链接时延 = " + (connectTime - dnsTime) + " ms\n";
			pageTestedDelayResult += "发送请求时延 = " + (sendRequestTime - connectTime) + " ms\n";
			pageTestedDelayResult += "接收响应时延 = " + (readTime - sendRequestTime) + " ms\n";
			pageTestedDelayResult += "首包时延 = " + (sendRequestTime - startTime) + " ms\n";
			pageTestedDelayResult += "页面打开时延 = " + (delayOpenTime) + " ms\n";
			pageTestedDelayResult += "首屏时延 = " + firstScreenTimeOpenDelay
					+ " ms\n";
			
			Logger.log(tag, pageTestedDelayResult);
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O failure the socket is closed, and the partly filled result is still
			// returned at the end.
			if(scoket!=null){
				try {
					scoket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return webPageTestedResult;
	}

	/**
	 * 视频卡顿标准计算逻辑
	 * 
	 */
	public static VideoTestResult measureVideo(String url, double speed, int count) {
		// Models playback with speed as the rate. The loading delay is taken once speed * 8 bytes
		// have arrived. After that, stall counting compares bytes received with the bytes that
		// would be needed after the accumulated read-wait time, and the speed peaks are computed
		// from the same reads.
		Logger.log(tag, "文档标准视频卡顿计算逻辑");
		PrintWriter pw = null;
		InputStream is = null;
		HttpRequest page = null;
		Socket socket = null;
		long downloadMaxSpeed = 0; // 下载峰值速度
		// Sentinel for "no speed sample yet"; it is reported as 0 when no read ever updated it.
		long downloadLowSpeed = 9999999999l; // 下载低峰速度
		String contentLength = "0";
		long downloadAverageSpeed = 0; // 下载平均速度
		int catonNumber = 0; // 卡顿次数
		long catonTime = 0; // 卡顿时延
		long firstBufferTime = 0; // 加载时延
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		VideoTestResult videoTestResult = new VideoTestResult();
		videoTestResult.setUrl(url);
		if(count>=10){
			Logger.log(tag, "302跳转 --> 超过10次返回null");
			return videoTestResult;
		}
		try {
			page = new HttpRequest(url);

			Logger.log(tag, page.buildUrl());
			// 开始时间
			long startTime = System.currentTimeMillis();
			videoTestResult.setStartTime(formatTime(startTime));
			// DNS解析
			InetAddress inetAddr = InetAddress.getByName(page.getHost());

			String ip = inetAddr.getHostAddress();
			Logger.log(tag,"dns -->"+ ip);
			
			//保存第二次发送请求，需要使用
			page.setIp(ip);
			page.putAddress(page.getHost(), inetAddr);
			
			
			long startConnectTime = System.currentTimeMillis();
			videoTestResult.setDnsDelay(startConnectTime - startTime);
			// 建立链接
			socket = openSocket(inetAddr, page.getScheme(), page.getPort());
			
			
			long endConnectsendRequestTime = System.currentTimeMillis();
			videoTestResult.setConnectDelay(endConnectsendRequestTime - startConnectTime);
			if (socket.isConnected()) {
				pw = new PrintWriter(socket.getOutputStream(), true);
				// 发送请求
				sendRequest("GET", pw, page.getPath(), page.getHost());
			}
			long endSendRequesReadResultTime = System.currentTimeMillis();
			videoTestResult.setSendRequestDelay(endSendRequesReadResultTime - endConnectsendRequestTime);
			// 接收响应
			is = socket.getInputStream();
			HttpResponseHeaders headers = readHeaders(is);
			page.setResponse(headers);
			long endReadResultFirstBufferTime = System.currentTimeMillis();
			videoTestResult.setFirstPackageDelay(endReadResultFirstBufferTime - startTime);
		

			// Redirect handling is the same as in measurePage. An absolute Location recurses with
			// a new connection and count + 1; a root-relative one drains this body and reuses the
			// connection.
			if(headers != null && headers.getStatus() != null && headers.getStatus().equals("302")){
				String location = headers.getLocation();
				if(location!=null && location.startsWith("//")){
					location = page.getScheme()+":"+location;
				}
				if(location!=null && location.startsWith("http")){
					socket.close();
					return measureVideo(location, speed, count+1);
				}
				if(location!=null && location.startsWith("/")){
					readBody(is, headers);
					sendRequest("GET", pw, location, page.getHost());
					headers = readHeaders(is);
					page.setResponse(headers);
				}
			}
			byte[] result = null;
			// A 200 KiB read buffer; each read returns between 1 byte and its full size.
			byte[] buf = new byte[200 * 1024];
			int readSize = 0;
			double readTotleSize = 0;
			// Bytes needed before the loading delay is recorded, e.g. speed 100 gives 800 bytes.
			double xjcs = speed * 8; // 首次缓冲字节数
			long startReadTime = 0;
			boolean isFrist = true;
			boolean isadd = true; // 是否累加卡顿时间
			// Accumulated read-wait time in ms, added only while not stalled, which moves the
			// stall and recovery thresholds forward.
			double qjkssj = 0;
			long mySize = 0;
			double content_length = 0;
			
			// Without a Content-Length header no body is read at all, so the speeds, size and
			// stall figures stay 0, and an empty file is saved.
			if(headers == null || headers.getContentLength() == null || headers.getContentLength().length()<=0){
				contentLength = "0";
			}else{
				contentLength  = headers.getContentLength();
				content_length = Double.valueOf(contentLength);
				videoTestResult.setVideoSize(formatSize(Double.valueOf(contentLength)));
				startReadTime = System.currentTimeMillis();
				try {
					while ((readSize = is.read(buf)) != -1) {
						// mySize is the time from the end of the previous iteration to the return
						// of this read, i.e. how long the read blocked.
						mySize = System.currentTimeMillis() - startReadTime;
						bos.write(buf, 0, readSize);
						readTotleSize += readSize;
						if (isFrist && readTotleSize >= xjcs) {
							firstBufferTime = System.currentTimeMillis() - startTime;
							videoTestResult.setLoadingDelay(firstBufferTime);
							isFrist = false;
						}
						if (readTotleSize >= xjcs) {
							// A stall is detected when the total bytes are at most (qjkssj + 500)
							// / 1000 * speed * 1024. With speed 100 and qjkssj 0 the limit is
							// 51200 bytes. The first such read counts a stall; later ones add
							// their wait to catonTime.
							if (readTotleSize <= (qjkssj + 500) / 1000 * speed * 1024) {
								if (isadd) {
									Logger.log(tag, "卡顿 + 1");
									catonNumber++;
									isadd = false;
								} else {
									catonTime += mySize;
								}
		
							} else if (!isadd && readTotleSize >= (qjkssj + 4000) * speed / 1000 * 1024) {
								// The stall ends once the total reaches (qjkssj + 4000) * speed /
								// 1000 * 1024, e.g. 409600 bytes for speed 100 and qjkssj 0.
								isadd = true;
							}
							if (isadd) {
								qjkssj += mySize;
							}
						}
						long nowTime = System.currentTimeMillis() - startTime;
						if (nowTime != 0) {
							// The speed is a running average from startTime, not a per-read rate.
							// For example 512000 bytes after 2000 ms gives 256000 bytes/s.
							long nowSpeed = new BigDecimal(readTotleSize * 1000 / nowTime).longValue();
							Logger.log(tag, "实时下载速度 = " + nowSpeed + " Byte/s");
							
							// Keeps the maximum and minimum of these running averages; the minimum
							// replaces the 9999999999 sentinel on the first sample.
							downloadMaxSpeed = nowSpeed > downloadMaxSpeed ? nowSpeed : downloadMaxSpeed;
							
							nowSpeed = nowSpeed < downloadLowSpeed ? nowSpeed : downloadLowSpeed;
							
							downloadLowSpeed = nowSpeed;
						}
						
						// Stops once exactly Content-Length bytes have arrived, so the loop does
						// not wait for the server to close a keep-alive connection. Integers this
						// size are exact as doubles, so the comparison works.
						if(content_length == readTotleSize){
							break;
						}
						startReadTime = System.currentTimeMillis();
					}
				} catch (Exception e) {
					// A read timeout or reset ends the loop here, and the figures are computed
					// from whatever was received.
					Logger.log(tag, "=====测速过程中异常断开========>"+e.toString());
					e.printStackTrace();
				}
					
				long endTime = System.currentTimeMillis() - startTime;
				Logger.log(tag, "content_length ----> " + content_length + "   System.currentTimeMillis()-startReadTime--->"
						+ endTime);
				if(endTime<=0){
					downloadAverageSpeed = 0;
				}else{
					// The average uses the total time since startTime, including DNS and connect.
					// For example 2048000 bytes over 4000 ms gives 512000 bytes/s, which toKb
					// turns into 500.0.
					downloadAverageSpeed = new BigDecimal(readTotleSize * 1000 / endTime).longValue();
				}
				
				
				videoTestResult.setDownloadSpeed(toKb(downloadAverageSpeed));
				videoTestResult.setDownloadSpeedHigh(toKb(downloadMaxSpeed));
				videoTestResult.setDownloadSpeedLow(toKb(downloadLowSpeed == 9999999999l ? 0 : downloadLowSpeed));
				videoTestResult.setDownloadSize(toKb(readTotleSize));
			}
			// The saved bytes are the raw socket bytes, with no chunked or gzip decoding.
			result = bos.toByteArray();
			
			//创建文件
			Logger.saveFile(result, page.getFileName());
			
			pw.close();
			is.close();
			socket.close();
			// 结束时间
			long endTime = System.currentTimeMillis();
			// The receive span runs from the end of header reading to after the streams are
			// closed.
			long recieveTime = endTime - endReadResultFirstBufferTime;
			videoTestResult.setReceiveResponseDelay(recieveTime);
			videoTestResult.setEndTime(formatTime(endTime));
			videoTestResult.setSpeedHighPeak(toKb(downloadMaxSpeed));
			videoTestResult.setSpeedLowPeak(toKb(downloadLowSpeed == 9999999999l ? 0 : downloadLowSpeed));
			videoTestResult.setSpeedMean(toKb(downloadAverageSpeed));
			videoTestResult.setCatonNumber(catonNumber + "");
			videoTestResult.setCatonTime(catonTime + " ms");

		
			String videoInfo = "开始时间:" + formatTime(startTime) + "\n";
			videoInfo += "结束时间:" + formatTime(endTime) + "\n";
			videoInfo += "DNS解析时延 = " + (startConnectTime - startTime) + " ms\n";
			videoInfo += "建立链接时延 = " + (endConnectsendRequestTime - startConnectTime) + " ms\n";
			videoInfo += "发送请求时延 = " + (endSendRequesReadResultTime - endConnectsendRequestTime) + " ms\n";
			videoInfo += "首包时延 = " + (endReadResultFirstBufferTime - startTime) + " ms \n";
			videoInfo += "接收响应时延 = " + recieveTime + " ms\n";
			videoInfo += "加载时延 = " + firstBufferTime + " ms\n";
			videoInfo += "视频大小 = " + formatSize(Double.valueOf(contentLength==null ? "0" : contentLength) ) + "\n";
			videoInfo += "速度高峰值 = " + formatSpeed(downloadMaxSpeed) + "\n";
			videoInfo += "速度低峰值 = " + formatSpeed(downloadLowSpeed == 9999999999l ? 0 : downloadLowSpeed)
					+ "\n";
			videoInfo += "平均加载速度 = " + formatSpeed(downloadAverageSpeed) + "\n";
			videoInfo += "卡顿次数 = " + catonNumber + "\n";
			videoInfo += "卡顿时长 = " + catonTime + " ms \n";

			Logger.log(tag, videoInfo);

		} catch (IOException e) {
			e.printStackTrace();
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return videoTestResult;
	}

	/**
	 * Gzip 解码
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	private static byte[] gunzip(byte[] data) throws IOException {
		// Inflates a complete gzip payload held in memory. A truncated or non-gzip input throws
		// IOException from the GZIPInputStream constructor or a read.
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		GZIPInputStream gzipin = new GZIPInputStream(bais);
		BufferedInputStream bin = new BufferedInputStream(gzipin);
		int length;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((length = bin.read(buffer)) != -1) {
			baos.write(buffer, 0, length);
		}
		return baos.toByteArray();
	}

	/**
	 * 资源下载
	 * 
	 * @param oldPage
	 * @param url2
	 * @param pw
	 * @param is
	 */
	private static void fetchResource(HttpRequest oldPage, String url2, PrintWriter pw, InputStream is) {
		// Downloads one sub-resource and saves it. Root-relative and bare relative paths are
		// requested on the page's open connection through pw and is. A bare path such as "a.css"
		// is sent as "/a.css", i.e. relative to the site root. Protocol-relative and absolute URLs
		// get their own socket. Checked exceptions are only printed, so one failed resource does
		// not stop the page test.
		HttpRequest page = null;
		Logger.log(tag, "原始下载地址: " + url2);
		try {
			if (!url2.startsWith("http") && !url2.startsWith("//")) {
				if (url2.startsWith("/")) {
					// 使用当前服务器发送请求
					sendRequest("GET", pw, url2, oldPage.getHost());
					// Reading the headers and then the body leaves the shared stream aligned at
					// the start of the next response, which the next fetchResource call relies on.
					byte [] body = readBody(is,readHeaders(is));
					page = new HttpRequest(url2);
					Logger.log(tag, "download success !");
					if(Logger.saveFile(body, page.getFileName())){
						Logger.log(tag, "save success !");
					}else{
						Logger.log(tag, "save success !");
					}
				} else {
					// 使用当前服务器发送请求
					sendRequest("GET", pw, "/"+url2, oldPage.getHost());
					byte [] body = readBody(is,readHeaders(is));
					page = new HttpRequest(url2);
					Logger.log(tag, "download success !");
					if(Logger.saveFile(body, page.getFileName())){
						Logger.log(tag, "save success !");
					}else{
						Logger.log(tag, "save success !");
					}
				}
			}else if(url2.startsWith("//")){
				// After the scheme prefix, the URL falls into the absolute branch below; relative
				// paths never reach that branch because they lack the "http" prefix.
				url2 = oldPage.getScheme()+":"+url2;
				Logger.log(tag, "url = "+url2);
			}
			if (url2.startsWith("http")) {
				page = new HttpRequest(url2);
				
				Logger.log(tag, "page.getServer() = " + page.getHost());
				
				HttpRequest page2 = page;
				// The DNS cache lives in the page's HttpRequest, so resources on a host seen
				// before skip the lookup and add no DNS time.
				InetAddress address = oldPage.getAddress(page2.getHost());
				if(address==null){
					address = InetAddress.getByName(page2.getHost());
					oldPage.putAddress(page2.getHost(), address);
					String dns = address.getHostAddress();
					Logger.log(tag,"dns ====-->"+ dns);
				}
				
				// Each absolute resource gets a fresh connection, which the finally block closes
				// even when reading fails. Reassigning the is parameter below affects only this
				// call, not the caller's stream.
				Socket socketNew = openSocket(address, page.getScheme(), page.getPort());
				PrintWriter pw2 = null;
				try {
					if (socketNew.isConnected()) {
						pw2 = new PrintWriter(socketNew.getOutputStream(), true);
						is = socketNew.getInputStream();
						// 发送请求
						sendRequest("GET", pw2, page.getPath(), page.getHost());
						Logger.log(tag,"socket.isConnected()=" + socketNew.isConnected());
						byte [] body = readBody(is,readHeaders(is));
						Logger.log(tag, "download success !");
						Logger.saveFile(body, page.getFileName());
					}
					if(pw2!=null){
						pw2.close();
					}
				} finally {
					socketNew.close();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 普通文件下载测速
	 * 
	 * @param url
	 * @param time 最长下载时间 ms，不大于0时不限制
	 * @param count 302跳转次数
	 * @return
	 */
	public static SpeedTestResult measureFileDownload(String url, long time, int count) {
		// The total time grows from startTime to stop. A time above 0 caps the read loop at that
		// many ms since startTime, counting DNS and connect.
		Logger.log(tag, "普通文件下载测速");
		SpeedTestResult speedTestResult = new SpeedTestResult();
		speedTestResult.setDownloadSpeed(0);
		speedTestResult.setDownloadUrl(url);
		if(count>=10){
			Logger.log(tag, "302跳转 --> 超过10次返回null");
			return speedTestResult;
		}
		Socket socket = null;
		PrintWriter pw = null;
		InputStream is = null;
		try {
			HttpRequest page = new HttpRequest(url);
			Logger.log(tag, page.buildUrl());
			// 开始时间
			long startTime = System.currentTimeMillis();
			speedTestResult.setStartTime(formatTime(startTime));
			
			
			// DNS解析
			InetAddress inetAddr = InetAddress.getByName(page.getHost());
			
			String ip = inetAddr.getHostAddress();
			Logger.log(tag,"dns -->"+ ip);
			
			//保存第二次发送请求，需要使用
			page.setIp(ip);
			page.putAddress(page.getHost(), inetAddr);

			long reqStartTime = System.currentTimeMillis();
			speedTestResult.setDnsDelay(reqStartTime - startTime);
			// 建立链接
			socket = openSocket(inetAddr, page.getScheme(), page.getPort());
			long connectTime = System.currentTimeMillis();
			speedTestResult.setConnectDelay(connectTime - reqStartTime);
			if (socket.isConnected()) {
				pw = new PrintWriter(socket.getOutputStream(), true);
				// 发送请求
				sendRequest("GET", pw, page.getPath(), page.getHost());
			}
			long afterSend = System.currentTimeMillis();
			speedTestResult.setSendRequestDelay(afterSend - connectTime);
			// 接收响应
			is = socket.getInputStream();
			// 首包时延
			HttpResponseHeaders headers = readHeaders(is);
			page.setResponse(headers);
			long respReadStartTime = System.currentTimeMillis();
			speedTestResult.setFirstPackageDelay(respReadStartTime-startTime);
			
			if(headers != null && headers.getStatus() != null && headers.getStatus().equals("302")){
				String location = headers.getLocation();
				if(location!=null && location.startsWith("//")){
					location = page.getScheme()+":"+location;
				}
				if(location!=null && location.startsWith("http")){
					socket.close();
					return measureFileDownload(location, time, count+1);
				}
				if(location!=null && location.startsWith("/")){
					readBody(is, headers);
					sendRequest("GET", pw, location, page.getHost());
					headers = readHeaders(is);
					page.setResponse(headers);
				}
			}
			// 下载文件
			int readSize = 0;
			double readTotleSize = 0;
			byte[] buf = new byte[200 * 1024];
			
			long speedL = 0;// 速度
			
			// Index 0 holds the peak running-average speed and index 1 the lowest, starting at the
			// 9999999999 sentinel.
			long[] speedRange = new long[] { 0, 9999999999l };
			
			// Reading needs a Content-Length header. Without it only the timings are set, and the
			// download size and speeds stay 0.
			if(headers != null && headers.getContentLength() != null && headers.getContentLength().length()>0){
				String  contentLength = headers.getContentLength();
				double content_length = Double.valueOf(String.valueOf(contentLength));
				// Long.valueOf throws NumberFormatException for a non-integer header; the outer
				// catch of Exception records it in the result.
				speedTestResult.setFileSize(Long.valueOf(contentLength));
				try {
					while ((readSize = is.read(buf)) != -1) {
						readTotleSize += readSize;
						long nowTime = System.currentTimeMillis() - startTime;
						if (nowTime != 0) {
							long nowSpeed = new BigDecimal(readTotleSize * 1000 / nowTime).longValue();
							
							speedRange[0] = nowSpeed>speedRange[0]?nowSpeed:speedRange[0];
							
							nowSpeed = nowSpeed<speedRange[1]?nowSpeed:speedRange[1];
							
							speedRange[1] = nowSpeed;
						}
						// Ends at exactly Content-Length bytes or when the time cap is reached.
						// With time 3000, a read that completes at nowTime 3010 is the last one
						// counted.
						if(content_length == readTotleSize || (time>0 && nowTime>=time)){
							break;
						}
					}
				} catch (Exception e) {
					// A mid-download failure is recorded in the result, but the speeds are still
					// computed from the bytes received so far.
					String msg = e.toString();
					speedTestResult.setException(msg);
					Logger.log(tag, "=====测速过程中异常断开========>"+msg);
					e.printStackTrace();
				}
				long endTime = System.currentTimeMillis() - startTime;
				if(endTime>0){
					// Average speed over the whole run, e.g. 1024000 bytes in 2000 ms gives 512000
					// bytes/s, stored by toKb as 500.0.
					speedL = new BigDecimal(readTotleSize*1000/endTime).longValue();
				}
					
				speedTestResult.setDownloadSize(toKb(readTotleSize));
				speedTestResult.setDownloadSpeed(toKb(speedL));
				speedTestResult.setDownloadSpeedHigh(toKb(speedRange[0]));
				speedTestResult.setDownloadSpeedLow(toKb(speedRange[1] == 9999999999l ? 0 : speedRange[1]));
			}
			
			pw.close();
			is.close();
			socket.close();
			long stopTime = System.currentTimeMillis();
			// Spans from the end of header reading to after the socket is closed.
			speedTestResult.setReceiveResponseDelay(stopTime - respReadStartTime);
			// 结束时间
			speedTestResult.setEndTime(formatTime(stopTime));

			long time1 = stopTime - startTime;
			Logger.log(tag, "---耗时--->" + time1);
			// Total run time in seconds, e.g. 2500 ms becomes 2.5.
			speedTestResult.setTotalTime(time1 / 1000f);

			Logger.log(tag, speedTestResult.toString());

		} catch (Exception e) {
			// Catches every exception, including runtime ones, records its text, then closes
			// whichever of pw, is and socket were opened.
			speedTestResult.setException(e.toString());
			try {
				if(pw!=null){
					pw.close();
				}
				if(is!=null){
					is.close();
				}
				if(socket!=null){
					socket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return speedTestResult;
	}
	
	/**
	 * Takes a size in bytes. While the value is at least 1000 it is divided by 1024 and the unit
	 * index advances. For example 1500000 becomes 1464.8 and then 1.43, printed with three
	 * significant digits as "1.43 MB". Values under 1000 print raw, as in "512.0 Byte".
	 */
	public static String formatSize(double size) {
		String[] Units = new String[] { "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB", "BB", "NB", "DB", "CB" };
		DecimalFormat dFormat = new DecimalFormat("@@@");
		int index = -1;
		double t = size;
		// The cutoff is 1000 but the divisor is 1024, so 1010 bytes prints as "0.986 KB".
		while (t >= 1000) {
			t = t / 1024;
			index++;
		}
		if (index < 0)
			return size + " Byte";
		return dFormat.format(t) + " " + Units[index];
	}

	/**
	 * Same scaling as formatSize with "/s" added, e.g. 2048000 bytes/s prints as "1.95 MB/s".
	 */
	public static String formatSpeed(double size) {
		String[] Units = new String[] { "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB", "BB", "NB", "DB", "CB" };
		DecimalFormat dFormat = new DecimalFormat("@@@");
		int index = -1;
		double t = size;
		while (t >= 1000) {
			t = t / 1024;
			index++;
		}
		if (index < 0)
			return size + " Byte/s";
		return dFormat.format(t) + " " + Units[index] + "/s";
	}

	/**
	 *  转换成KB取2位小数点
	 * @param size
	 * @return
	 */
	public static double toKb(double size) {
		// Divides by 1024 and truncates toward zero to 2 decimals, e.g. 1500 bytes becomes 1.4648
		// and is stored as 1.46.
		BigDecimal decimal = new BigDecimal(size/1024);
		decimal = decimal.setScale(2,  BigDecimal.ROUND_DOWN);
		return decimal.doubleValue();
	}
	
	/**
	 * Connects a plain TCP socket with the 5 s timeout, then wraps it in TLS. The autoClose flag
	 * true means closing the TLS socket also closes the plain one. init(null, null, null) uses the
	 * default key and trust managers.
	 */
	private static Socket createSslSocket(InetAddress inetAddr, int port) throws IOException, NoSuchAlgorithmException, KeyManagementException{
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, null, null);
		SSLSocketFactory sf = sslContext.getSocketFactory();
		Socket plainSocket = new Socket();
 		plainSocket.setReuseAddress(true);
		SocketAddress remoteAddr = new InetSocketAddress(inetAddr.getHostAddress(), port);
		plainSocket.connect(remoteAddr, timeoutMillis);
		plainSocket.setSoTimeout(timeoutMillis);
		SSLSocket socket = (SSLSocket) sf.createSocket(plainSocket, inetAddr.getHostName(), port, true);
		SSLParameters sslParams = socket.getSSLParameters();
		// The "HTTPS" endpoint identification makes the handshake check the server certificate
		// against the host name passed to createSocket. The handshake itself runs on the first
		// read or write.
		sslParams.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(sslParams);
		socket.setSoTimeout(timeoutMillis);
		return socket;
	}
	
	/**
	 * A scheme of exactly "https" gets a TLS socket; every other scheme gets plain TCP. Either way
	 * the socket comes back connected, or an exception is thrown.
	 */
	private static Socket openSocket(InetAddress inetAddr, String scheme, int port) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		Socket socket = null;
		if ("https".equals(scheme)) {
			socket = createSslSocket(inetAddr, port);
		} else {
			socket = new Socket();
			socket.setReuseAddress(true);
			SocketAddress remoteAddr = new InetSocketAddress(
					inetAddr.getHostAddress(), port);
			socket.connect(remoteAddr, timeoutMillis);
			socket.setSoTimeout(timeoutMillis);
		}
		return socket;
	}

	/**
	 * Local-time timestamp with milliseconds. A new SimpleDateFormat is made per call because
	 * instances must not be shared across threads.
	 */
	private static String formatTime(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		return dateFormat.format(new Date(time));
	}

	/**
	 * Decodes an HTTP chunked body into output and returns when the zero-size chunk's line is
	 * read. Any trailer lines after it stay unread in the stream.
	 */
	private static ByteArrayOutputStream readChunked(
			ByteArrayOutputStream output, InputStream is) throws IOException {
		while (true) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int next = -1;
			// Reads one chunk-size line byte by byte, dropping CR and stopping at LF. The hex size
			// "1a" means 26 data bytes follow. An empty line, such as the CRLF after chunk data,
			// parses nothing and just moves on to the next line.
			while ((next = is.read()) != -1) {
				if (13 == next) {
					continue;
				} else if (10 == next) {
					break;
				} else {
					baos.write(next);
				}
			}
			// End of stream before any size digits means the body stopped before its terminating
			// zero-size chunk.
			if (next == -1 && baos.size() == 0) {
				throw new IOException("chunked stream ended early");
			}
			if (!"".equals(new String(baos.toByteArray()).trim())) {
				int len = Integer.parseInt(new String(baos.toByteArray()).trim(),
						16);
				if (len == 0) {
					return output;
				} else {
					for (int i = 0; i < len; i++) {
						// Reads the chunk data one byte at a time, so that no bytes past this
						// chunk are taken from the shared stream.
						output.write(is.read());
					}
					String temp = new String(output.toByteArray());
				}
			}
			// Loops once per line until the zero-size chunk.
		}
	}

	/**
	 * 读取chunked数据
	 * 
	 * @param is
	 * @return
	 */
	private static ByteArrayOutputStream readChunkedBody(InputStream is) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			// Because readChunked writes into this same output, bytes decoded before a failure are
			// still returned, and the error is only printed.
			output = readChunked(output, is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * 读取响应头做解析
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private static HttpResponseHeaders readHeaders(InputStream is) throws IOException {
		// Collects lines ending in '\n', each with its CR kept, until a line equal to "\r\n". The
		// first line is never tested, because the size check skips the end-of-headers test while
		// fewer than 2 lines have been read. At end of stream it parses what it has, which gives
		// null when nothing was read.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		List<String> titles= new ArrayList<String>();
		while (true) {
			// Byte-by-byte reads make sure no body bytes are consumed with the headers.
			int next = is.read();
			if(next==-1){
				return parseHeaders(titles);
			}
			baos.write(next);
			if ('\n' == next) {
				String line = new String(baos.toByteArray());
				Logger.log(tag, "titles.size = "+titles.size()+"   Header---->" + line.trim());
				titles.add(line);
				baos.reset();
				if(titles.size()<2) continue;
				// Only a CRLF blank line ends the headers; a bare "\n" line is stored like a
				// header line, and reading continues.
				if (line.equals("\r\n")) {
					Logger.log(tag, "Header 读取结束");
					break;
				}
			}
		}

		return parseHeaders(titles);
	}

	/**
	 * 解析http 响应头
	 * */
	private static HttpResponseHeaders parseHeaders(List<String> titles) {
		// The status line is split on spaces, so "HTTP/1.1 302 Found" gives protocol "HTTP/1.1"
		// and status "302". Note that it removes the first entry from the caller's list.
		if(titles == null || titles.size()<=0) return null;
		HttpResponseHeaders hrh = new HttpResponseHeaders();
		String firstLine = titles.get(0);
		if(firstLine!=null && firstLine.trim().length()>0){
			String [] title = firstLine.split(" ");
			if(title!=null && title.length>=2){
				hrh.setHeader("protocol", title[0].trim());
				hrh.setHeader("status", title[1].trim());
			}
		}
		titles.remove(0);
		for(String headerItem :titles){
			 if(!headerItem.equals("") && !headerItem.equals("\r\n")){
			 
			 // Each header line is split at its first colon and both parts are trimmed, so
			 // "Content-Length: 1024" is stored as key "Content-Length" with value "1024". Lines
			 // without a colon are skipped.
			 int i = headerItem.indexOf(":");
			 if(i<0) continue;
			 String k = headerItem.substring(0,headerItem.indexOf(":"));
			 String v = headerItem.substring(headerItem.indexOf(":") + 1);
			 hrh.setHeader(k.trim(), v.trim());
		 }
		}
		return hrh;
	}

	/**
	 * 读取body
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private static byte[] readBody(InputStream is, HttpResponseHeaders headers) throws IOException {
		// Chooses how to read the body from the headers, chunked first and then by Content-Length,
		// then gunzips the bytes when Content-Encoding equals "gzip".
		byte[] buf = new byte[200 * 1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte result[] = null;
		
		String transferencoding = "";
		String contentencoding = "";
		if(headers !=null){
			transferencoding = headers.getTransferEncoding();
		}
		if(headers !=null){
			contentencoding = headers.getContentEncoding();
		}
		
		
		Logger.log(tag, "Transfer-Encoding---->" + transferencoding);
		Logger.log(tag, "Content-Encoding----->" + contentencoding);
		

		// Chunked decoding is used whenever the body is chunked. Every other case falls through
		// to Content-Length handling.
		if (transferencoding != null && "chunked".equals(transferencoding)) {
			bos = readChunkedBody(is);

		} else {
			
			String contentLength = null;
			if(headers !=null){
				contentLength = headers.getContentLength();
			}
			if(contentLength == null || contentLength.length()<=0){
				int a = is.read();
				Logger.log(tag,"------aa="+a);
				while ((a = is.read()) != -1) {
					bos.write(a);
					if(a=='\n')
						break;
				}
				
				
			}else{
				// Integer.valueOf throws NumberFormatException for a non-numeric value. A length
				// of 0 yields an empty array.
				int length = Integer.valueOf(contentLength);
				if (length > 0) {
					int read = 0;
					int tempReadSize = 0;
					while ((tempReadSize = is.read(buf)) != -1) {
						bos.write(buf, 0, tempReadSize);
						read += tempReadSize;
						// Stops exactly at Content-Length, so the keep-alive connection is ready
						// for the next request without waiting for end of stream.
						if (length == read) {
							break;
						}
					}
				}
			}

		}
		result = bos.toByteArray();
		if (contentencoding != null && "gzip".equals(contentencoding)) {
			result = gunzip(result);
		}
		return result;
	}

	/**
	 * 发送请求（请求行固定使用GET）
	 * 
	 * @param mathed
	 * @param pw
	 * @param path
	 * @param domain
	 */
	private static void sendRequest(String mathed, PrintWriter pw,
			String path, String domain) {
		// The mathed argument is only logged; the request line always says GET. "Connection:
		// keep-alive" lets the redirect and resource requests reuse this connection.
		Logger.log(tag, "mathed=" + mathed + "   path=" + path + "   domain="
				+ domain);
		String sb = "GET "
				+ path
				+ " HTTP/1.1\r\n" + "Host: "+domain+"\r\n"
				+ "Accept: text/html,text/css,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8,alipay/un;q=0.1"+"\r\n"+
				"Accept-Encoding: gzip,deflate"+"\r\n"+
				"Accept-Language: zh-CN,en-US;q=0.8"+"\r\n"+
				"Cache-Control: no-cache"+"\r\n"+
				"Connection: keep-alive"+"\r\n"+
				"User-Agent: Mozilla/5.0(Linux;Android 7.0; MHA-AL00 Build/HUAWEIMHA-AL100) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"+
				"\r\n\r\n";
		// PrintWriter records write errors instead of throwing them, so a failed send shows up
		// only as a failure in the following readHeaders.
		pw.println(sb);
		pw.flush();

	}
	
	/**
	 * 停止测试
	 */
	public void stop() {
		// Timer.cancel discards the scheduled stall task, and a second call has no further effect.
		// A task already running finishes its current tick. A cancelled Timer refuses new tasks,
		// so an instance cannot run startStutterTimer again after this.
		cancelled = true;
		if(timer!=null){
			timer.cancel();
		}
	}
	
	/**
	 * These entry points start each test with a redirect count of 0.
	 */
	public static WebPageTestResult measurePageUrl(String url) {
		return measurePage(url,0);
	}
	
	public static VideoTestResult measureVideoRate(String url,double bit) {
		return measureVideo(url,bit,0);
	}
	public static SpeedTestResult measureFileDownloadSimple(String url,long time ) {
		return measureFileDownload(url, time, 0);
	}
	
	public VideoTestResult startCustomVideoTest(String videoUrl,int videoSpeed){
		return measureCustomVideo(videoUrl,videoSpeed,0);
	}
	
	/**
	 * Bytes that must arrive before the stall timer starts counting and before firstBufferMillis
	 * is recorded.
	 */
	private double bufferBytes = 8*1000;//首次缓冲
	private double stutterWindow = 4*1000;//卡顿跳出时间
	private boolean cancelled = false;
	/**
	 * volatile because the read loop writes it and the timer thread reads it every 10 ms.
	 */
	private volatile double bytesRead = 0;
	/**
	 * Bytes per unit of playback, set to Content-Length / videoSpeed before the timer starts.
	 */
	private double avgSpeed = 0;// 平均播放速度
	private boolean isPlaying = true;// true: 播放中, false: 卡顿中
	
	/**
	 * 自定义视频卡顿计算逻辑
	 * @param videoUrl
	 * @param videoSpeed
	 * @return
	 */
	public VideoTestResult measureCustomVideo(String videoUrl,int videoSpeed,int count){
		// Uses the timer model. The read loop adds to bytesRead while startStutterTimer's task
		// advances the simulated playback and counts stalls. The fields this method changes are
		// never reset, so a second run on the same instance would start from the earlier totals.
		VideoTestResult videoTestResult = new VideoTestResult();
		videoTestResult.setUrl(videoUrl);
		if(count>=10){
			Logger.log(tag, "302跳转 --> 超过10次返回null");
			return videoTestResult;
		}
		PrintWriter pw = null;
		InputStream is = null;
		Socket socket = null;
		try{
			Logger.log(tag, "自定义视频卡顿计算逻辑");
			HttpRequest page = new HttpRequest(videoUrl);
			Logger.log(tag, page.buildUrl());
			
			// 开始时间
			long startTime = System.currentTimeMillis();
			videoTestResult.setStartTime(formatTime(startTime));
			String resultBody = "开始时间:" + formatTime(startTime) + "\n";
			InetAddress inetAddr = InetAddress.getByName(page.getHost());

			String ip = inetAddr.getHostAddress();
			Logger.log(tag,"dns -->"+ ip);
			
			//保存第二次发送请求，需要使用
			page.setIp(ip);
			page.putAddress(page.getHost(), inetAddr);
			
			long dnsTime = System.currentTimeMillis();
			videoTestResult.setDnsDelay(dnsTime - startTime);
			// 建立链接
			socket = openSocket(inetAddr, page.getScheme(), page.getPort());
			long connectTime = System.currentTimeMillis();
			videoTestResult.setConnectDelay(connectTime-dnsTime);
			if (socket.isConnected()) {
				pw = new PrintWriter(socket.getOutputStream(), true);
				// 发送请求
				sendRequest("GET", pw, page.getPath(), page.getHost());
			}
			long sendRequestTime = System.currentTimeMillis();
			videoTestResult.setSendRequestDelay((sendRequestTime-connectTime));
			
			// 接收响应
			is = socket.getInputStream();
			HttpResponseHeaders headers = readHeaders(is);
			
			long afterReadTime = System.currentTimeMillis();
			videoTestResult.setFirstPackageDelay(afterReadTime-startTime);
			page.setResponse(headers);
			// Redirects work as in measurePage; a root-relative Location reuses this connection
			// after its body is drained.
			if(headers != null && headers.getStatus() != null && headers.getStatus().equals("302")){
				String location = headers.getLocation();
				if(location!=null && location.startsWith("//")){
					location = page.getScheme()+":"+location;
				}
				if(location!=null && location.startsWith("http")){
					Logger.log(tag, "302跳转 -->"+count +"    "+location);
					socket.close();
					return measureCustomVideo(location, videoSpeed, count+1);
				}
				if(location!=null && location.startsWith("/")){
					readBody(is, headers);
					sendRequest("GET", pw, location, page.getHost());
					headers = readHeaders(is);
					page.setResponse(headers);
				}
			}
			byte[] buf = new byte[200 * 1024];
			int readSize = 0;
			String content_length = "0";
			if(headers == null || headers.getContentLength() == null || headers.getContentLength().length()<=0){
				content_length = "0";
			}else{
				content_length = headers.getContentLength();
				double length = Double.valueOf(String.valueOf(content_length));
				
				// For example, length 1000000 and videoSpeed 20000 give avgSpeed 50. The timer's
				// playableMillis is then bytesRead / 50, so 100000 bytes gives 2000. When
				// videoSpeed is 0 the double division gives Infinity, and playableMillis stays 0.
				avgSpeed = length/videoSpeed;
				
				Logger.log(tag, "视频长度 = "+length+"     平均播放速度 = "+avgSpeed);
				
				// 10ms定时器模拟播放，统计卡顿
				startStutterTimer();
				
				boolean isSaveFirstBuffer = true;
				try {
					while ((readSize = is.read(buf)) != -1) {
						bytesRead += readSize;
						Logger.log(tag, "  readCount = "+readSize+"    readTotleSize = "+bytesRead);
						if(isSaveFirstBuffer && bytesRead>=bufferBytes){
							Logger.log(tag, "首次缓冲完成");
							isSaveFirstBuffer = false;
							// Stays 0 if fewer than 8000 bytes ever arrive.
							firstBufferMillis  = System.currentTimeMillis()-startTime;
						}
						long time = System.currentTimeMillis()-startTime;
						if(time!=0){
							// A running average since startTime feeds the speed peaks. For example
							// 300000 bytes after 1500 ms gives 200000 bytes/s.
							currentSpeed = new BigDecimal(bytesRead*1000/time).longValue();
							Logger.log(tag, "实时下载速度 = "+currentSpeed+" Byte/s");
							double nowSpeed = currentSpeed;
							speedRange[0] = nowSpeed>speedRange[0]?nowSpeed:speedRange[0];
							nowSpeed = nowSpeed<speedRange[1]?nowSpeed:speedRange[1];
							speedRange[1] = nowSpeed;
						}
						
						// Stops the timer as soon as the whole file has arrived, so the simulated
						// playback does not keep counting stalls.
						if(length == bytesRead){
							stop();
							break;
						}
					}
				} catch (Exception e) {
					Logger.log(tag, "=====测速过程中异常断开========>"+e.toString());
					e.printStackTrace();
				}
				
				// Ensures the timer stops after an EOF or an exception too; calling stop a second
				// time has no effect.
				stop();
				//计算平均速度
				long time = System.currentTimeMillis()-startTime;
				if(time!=0){
					// The reported mean speed is recomputed over the whole run, replacing the last
					// in-loop value.
					currentSpeed = new BigDecimal(bytesRead*1000/time).longValue();
				}
				videoTestResult.setDownloadSize(toKb(bytesRead));
			}
			
			// 结束时间
			long endTime = System.currentTimeMillis();
			videoTestResult.setReceiveResponseDelay((endTime-afterReadTime));
			// pw is created only when the socket is connected, and openSocket returns only
			// connected sockets.
			pw.close();
			is.close();
			socket.close();
			videoTestResult.setEndTime(formatTime(endTime));
			videoTestResult.setLoadingDelay(firstBufferMillis);
			videoTestResult.setVideoSize(formatSize(Double.valueOf(content_length==null?"0":content_length)));
			videoTestResult.setSpeedHighPeak(toKb(speedRange[0]));
			videoTestResult.setSpeedLowPeak(toKb(speedRange[1]==9999999999l?0:speedRange[1]));
			videoTestResult.setSpeedMean(toKb(currentSpeed));
			videoTestResult.setCatonNumber(""+stutterCount+" 次");
			videoTestResult.setCatonTime(""+stutterMillis+" ms");
			
			resultBody += "结束时间:" + formatTime(endTime) + "\n";
			resultBody += "DNS解析时延 = " + (dnsTime-startTime) + " ms\n";
			resultBody += "建立链接时延 = " + (connectTime-dnsTime) + " ms\n";
			resultBody += "发送请求时延 = " + (sendRequestTime-connectTime) + " ms\n";
			resultBody += "接收响应时延 = " + (endTime-sendRequestTime) + " ms\n";
			resultBody += "首包时延 = " + (sendRequestTime-startTime) + " ms \n";
			
			resultBody += "加载时延 = " + firstBufferMillis + " ms\n";
			resultBody += "视频大小 = " + formatSize((Double.valueOf(content_length==null?"0":content_length))) + "\n";
			
			resultBody += "速度高峰值 = " + formatSpeed(speedRange[0]) + "\n";
			resultBody += "速度低峰值 = " + formatSpeed((speedRange[1]==9999999999l?0:speedRange[1])) + "\n";
			
			resultBody += "平均加载速度 = " + formatSpeed(currentSpeed) + "\n";
			resultBody += "卡顿次数 = " + stutterCount + "\n";
			resultBody += "卡顿时长 = " + stutterMillis + " ms \n";
			Logger.log(tag, resultBody);
			
			
		}catch(IOException e){
			e.printStackTrace();
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return videoTestResult;
	}
	/**
	 * 当前下载速度
	 */
	double currentSpeed = 0;
	
	
	/**
	 * 卡顿时长
	 */
	private long stutterMillis = 0;
	/**
	 * 首次缓冲完成
	 */
	private long firstBufferMillis = 0;
	/**
	 * 卡顿次数
	 */
	private int stutterCount = 0;
	
	/**
	 * Index 0 holds the peak speed and index 1 the lowest, starting at the 9999999999 sentinel,
	 * which is reported as 0.
	 */
	double[] speedRange = new double[]{0,9999999999l};
	
	/**
	 * 模拟播放时间
	 */
	double playedMillis = 0;
	
	/**
	 * A daemon timer thread, so a running stall task does not keep the JVM alive.
	 */
	private Timer timer = new Timer(true);
	
	/**
	 * 开始计时
	 */	
	public void startStutterTimer(){
		
		// 10ms定时器
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Simulated playback, run every 10 ms on the timer thread. Nothing is counted
				// until bufferBytes (8000 bytes) have arrived. While isPlaying is true, playback
				// advances 10 ms per tick. A stall begins when playedMillis reaches
				// playableMillis, and ticks then add to stutterMillis. The stall ends once
				// playableMillis is at least stutterWindow (4000 ms) ahead of playedMillis.
				if(bytesRead>=bufferBytes){
					
					//计算当前可播放时间
					double playableMillis = (bytesRead/avgSpeed);
					
					// 判断卡顿
					if(isPlaying && playedMillis>=playableMillis){
						Logger.log(tag, "模拟播放时间: "+playedMillis+"  "+"计算可播放时间: "+playableMillis);
						isPlaying = false;
						stutterCount++;
						Logger.log(tag,"卡顿了");
					}else if(!isPlaying && playableMillis>=playedMillis+stutterWindow ){
						isPlaying = true;
						Logger.log(tag,"卡顿解除");
					}
					if(isPlaying){
						playedMillis += 10;
					}
					if(!isPlaying){
						stutterMillis += 10;
					}
				}
			}
		};
		
		// Runs the stall task at once and then every 10 ms, with each delay counted from the end
		// of the previous run. The tick count therefore approximates elapsed time.
		timer.schedule(timerTask, 0, 10);
	}
	
	
}
