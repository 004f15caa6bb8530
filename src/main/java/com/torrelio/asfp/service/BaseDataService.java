/*
 * Keeps two cached JSON datasets, base data and periodicals, in step with the server's versions,
 * driving the work as a chain of Handler messages. onCreate posts message 1, which fetches the
 * version list. Message 2 parses it and posts 10 and 11, which compare each cached file's
 * dataVersion with the server's. A mismatch downloads and writes the file (3 then 4, 5 then 6),
 * and a match or a write marks that dataset done. Finished steps post -1, which stops the service
 * only once both isBase and isPeriodical are set.
 */
package com.torrelio.asfp.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.DataVersion;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BaseDataService extends Service {
	/**
	 * File names passed to ReadOrWriteData; cases 10 and 11 also build them under
	 * getExternalFilesDir("data"). LocationService reads the base-data file through the same
	 * literal name.
	 */
	public static final String BASEDATA="asfp_basedata.txt";
	public static final String PERIODICAL="asfp_periodical.txt";
	
/**
 * Completion flags for the two datasets; both must be true before message -1 stops the service.
 */
private boolean isPeriodical;
private boolean  isBase;

/**
 * Server versions taken from message 2 and later compared with the cached files in messages 10 and
 * 11.
 */
private String dataVersion;
private String periodicalVersion;
private boolean isFrist;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		//判断是否是第一次启动
		SharedPreferences share=getSharedPreferences("frist", MODE_PRIVATE);
		String vName=share.getString("versionName", "");
		String currentvName=NetWorkUtils.getVersion(this);
		
		// isFrist is true whenever the stored versionName differs from NetWorkUtils.getVersion.
		if(vName.equals(currentvName)){
			isFrist=false;
		}else{
			isFrist=true;
		}
		
		
		// data() only enqueues a message, so deleFile below runs before any handler step is
		// processed on this thread's looper.
		data();
		NetWorkUtils.deleFile(getApplicationContext());
	}

	private void data(){
			// Without a network nothing is posted, so the flags stay false and the handler never
			// stops the service. Message 1 is sent whether or not this is a first launch.
			boolean isNet=NetWorkUtils.isAvailable(this);
			if(isNet){
				if(isFrist){
					handler.sendMessage(handler.obtainMessage(1));
				}else{
					handler.sendMessage(handler.obtainMessage(1));
				}
				
			
			}
	}
	
    /**
     * Created while the service is constructed, so it uses that thread's looper. Download
     * callbacks post back to it, which keeps every flag and version change on one thread.
     */
    private Handler handler=new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1://参数版本数据
				//获取版本信息
			DownData.instance().downDataGet("http://www.freight-server.example:9090/asfp-server/base/data/getBaseDataVersion.do?terminalType=20&belongProduct=ASFP&accessToken=", new DownData.onDownListener() {
					
					@Override
					public void getValue(boolean success, String value) {
						// Success forwards the raw response to message 2. Failure posts -1, which
						// does nothing while neither flag is set.
						if(success){
							handler.sendMessage(handler.obtainMessage(2, value));
						}else{
							
							handler.sendMessage(handler.obtainMessage(-1));					
					}
				}
				});
			break;
			case 2://版本数据
				//解析版本信息
				String json=(String) msg.obj;
				Gson gson=new Gson();
				DataVersion versions = null;
				try{
				 versions=gson.fromJson(json, DataVersion.class);
		         }catch (JsonSyntaxException e) {
		        	 isBase=true;
					handler.sendMessage(handler.obtainMessage(-1));					
				
				}
				if(versions!=null&&versions.getBaseDatas()!=null){
					List<DataVersion.versions> version=versions.getBaseDatas();
					// Each entry with a matching code posts its check message. If an entry is
					// absent, its check never runs and its flag stays unset.
					for(int i=0;i<version.size();i++){
						if(version.get(i).getDataCode().equals("BASE_DATA")){
							//BASE_DATA 基础数据
						dataVersion=version.get(i).getVersion();
						handler.sendMessage(handler.obtainMessage(10));	
							
						}
					if(version.get(i).getDataCode().equals("PERIODICAL_DATA")){
							//PERIODICAL_DATA 期刊数据
							periodicalVersion=version.get(i).getVersion();
						handler.sendMessage(handler.obtainMessage(11));		
						}
					}
					
				}
				
				break;
			case 3://基础数据
				
				//基础数据
			DownData.instance().downDataGet("http://www.freight-server.example:9090/asfp-server/base/data/getAllDictVals.do?accessToken=", new DownData.onDownListener() {
				
					@Override
					public void getValue(boolean success, String value) {
						if(success){
							// An empty successful response posts nothing, so isBase is never set
							// on that run.
							int length=value.length();
							if(length>0){
				        		   handler.sendMessage(handler.obtainMessage(4, value));
				        	   }
						}else{
							
							handler.sendMessage(handler.obtainMessage(-1));					
					}
				}
				});
			break;
			case 4://拿到了基础数据
				//写入本地
				
				String jsonbase=(String)msg.obj;
				Log.i("database", jsonbase);
				try {
					//写入file下该文件
					ReadOrWriteData.saveToSDCard(getApplicationContext(), jsonbase, BASEDATA);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("SUCCESS", "获取到基础数据"+"\t 写入本地  "+"发送广播");
				
				isBase=true;
			  handler.sendMessage(handler.obtainMessage(-1));		
				break;
				
				
			case 5://参数期刊数据
				
				//参数期刊数据
			DownData.instance().downDataGet("http://www.freight-server.example:9090/asfp-server/base/data/getPeriodicals.do?terminalType=20&belongProduct=ASFP&accessToken=", new DownData.onDownListener() {
					
					@Override
					public void getValue(boolean success, String value) {
						if(success){
							int length=value.length();
							if(length>0){
				        		   handler.sendMessage(handler.obtainMessage(6, value));
				        	   }
						}else{
							
							handler.sendMessage(handler.obtainMessage(-1));					
					}
				}
				});
			break;
			case 6://获得了参数期刊数据，写入本地，并且发送本地广播
				//写入本地
				String jsonContent=(String)msg.obj;
				try {
					//写入file下该文件
					ReadOrWriteData.saveToSDCard(getApplicationContext(), jsonContent, PERIODICAL);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("SUCCESS", "获取到期刊数据"+"\t 写入本地  "+"发送广播");
				//写入完成发送广播
				Intent it=new Intent();
				// The broadcast follows the write attempt whether or not it threw.
				it.setAction("com.torrelio.periodical.success");
				getApplicationContext().sendBroadcast(it);
				isPeriodical=true;
				handler.sendMessage(handler.obtainMessage(-1));		
				break;
			
			case 10:
				//开始检查基础版本
				Gson gson1=new Gson();
				//从本地获取basedata 如果没有取网络
				//1.判断文件是否存在
				File file=new File(getApplicationContext().getExternalFilesDir("data"), BASEDATA);
				if(!file.exists()){
					//不存在
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//2.读取文件
				String basedata =ReadOrWriteData.readSDCard(getApplicationContext(), BASEDATA);
				if(basedata==null||"".equals(basedata)){
					basedata=NetWorkUtils.readBaseData(getApplicationContext());
				}
			if(basedata!=null && !basedata.equals("")){
					BaseData bd=gson1.fromJson(basedata,BaseData.class);
					// The data counts as current only when the parsed dataVersion equals the
					// server's. For example, server "5" with cached "5" sets isBase and posts -1,
					// while cached "4" posts 3 to download.
					if(bd!=null && dataVersion.equals(bd.getDataVersion())){
						//不需要更新
						System.out.println("版本一致");
						isBase=true;
						 handler.sendMessage(handler.obtainMessage(-1));	
					}else {
						//更新
						handler.sendMessage(handler.obtainMessage(3));
					}
					}else{
						//更新
						handler.sendMessage(handler.obtainMessage(3));
					}
				
				break;
			case 11://检查参数期刊版本

				//前提有网络
				Gson gson2=new Gson();
				
				
				//从本地获取periodicaldata 如果没有取网络
				//1.判断文件是否存在
				File file1=new File(getApplicationContext().getExternalFilesDir("data"), PERIODICAL);
				if(!file1.exists()){
					//不存在
					try {
						file1.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//2.读取文件
				String periodicaldata =ReadOrWriteData.readSDCard(getApplicationContext(), PERIODICAL);
				if(periodicaldata==null||"".equals(periodicaldata)){
					periodicaldata=NetWorkUtils.readPeridicalData(getApplicationContext());
				}
				
				
			if(periodicaldata!=null && !periodicaldata.equals("")){
					BaseData bd=gson2.fromJson(periodicaldata,BaseData.class);
					// Same comparison as case 10, made against periodicalVersion; a mismatch posts
					// 5 to download the periodicals.
					if(bd!=null&& periodicalVersion.equals(bd.getDataVersion())){
						System.out.println("版本一致");
						isPeriodical=true;
						 handler.sendMessage(handler.obtainMessage(-1));	
					}else {
						//更新
						handler.sendMessage(handler.obtainMessage(5));
					}
					}else{
						//更新
						handler.sendMessage(handler.obtainMessage(5));
					}
				
				
				break;
			case -1:
				//关闭服务
				if(isPeriodical&&isBase){
					getApplicationContext().stopService(new Intent(getApplicationContext(), BaseDataService.class));	
				}
				break;

				
			}
    	};
    	
    };
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		}
}
