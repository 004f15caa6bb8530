/*
 * Static helpers for an Android app, grouped in one class. They cover number formatting for
 * display, login, user and address values kept in the private "islogin", "userinfo" and "address"
 * preference files, network and SD card checks, and region name lookups from JSON region data. The
 * region data is read from an SD card copy first and from the bundled basedata.txt asset when that
 * copy is empty or cannot be parsed. Other helpers fetch bytes over HTTP GET, take a picked
 * image's path from MediaStore and compress it, report caught errors through CrashReport, post the
 * current location, clean cached images, parse JSON with Gson and copy files.
 */
package com.torrelio.asfp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.CityVo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 该工具模块存放一些无需new特殊对象的操作以及方法和常量
 */
public class NetWorkUtils {

	/**
	 * 给金额和公里添加单位。
	 * 
	 * @param info
	 *            传入的string
	 * @param name
	 *            当为空或者0值时所填的默认值
	 * @param unit
	 *            添加的单位
	 * @return
	 */
	public static String setInfoToPoint(String info, String name, String unit) {
		// Null, "", "0", "0.0" and "0.00" count as no value and are replaced by name. Example:
		// "12.0" with unit "km" gives "12km", "12.5" gives "12.5km", and "12.50" keeps its
		// decimals as "12.50km".
		if (info != null && !info.equals("0.0") && !info.equals("0")
				&& !info.equals("") && !info.equals("0.00")) {
			// Only a trailing ".0" or ".00" is dropped, by cutting at the last dot, so "3.10"
			// stays as it is.
			if (info.endsWith(".0") || info.endsWith(".00")) {
				if (unit != null && !"".equals(unit)) {
					info = info.substring(0, info.lastIndexOf("."))
							+ unit;
				} else {
					info = info.substring(0, info.lastIndexOf("."));
				}
			} else {
				if (unit != null && !"".equals(unit)) {
					info = info + unit;
				}
			}
		} else {
			// name is returned as given, so a null default yields null.
			info = name;
		}
		return info;
	}

	/**
	 * 将传入的值以0.0和0的确切值删除.
	 * 
	 * @param info
	 * @return
	 */
	public static String setInfoToPoint(String info) {
		// Same zero rules as the three-argument form, but with no unit, and null is returned for a
		// zero-like or null value. Example: "8.00" gives "8".
		if (info != null && !info.equals("0.0") && !info.equals("0")
				&& !info.equals("") && !info.equals("0.00")) {
			if (info.endsWith(".0") || info.endsWith(".00")) {
				info = info.substring(0, info.lastIndexOf("."));
			}
		} else {
			info = null;
		}
		return info;
	}

	/**
	 * 是否已经登录
	 * 
	 * @param context
	 *            上下文
	 * @return 登录返回true
	 */
	public static boolean isLogin(Context context) {
		// Reads the "is_login" flag, which is false until something writes it.
		SharedPreferences share = context.getSharedPreferences("islogin",
				Context.MODE_PRIVATE);
		return share.getBoolean("is_login", false);
	}

	// 检测网络
	public static boolean isAvailable(Context context) {
		ConnectivityManager connM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is connected, which counts as
		// unavailable.
		NetworkInfo info = connM.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return false;
		}
		return true;
	}

	// 检测内存卡
	public static boolean isUserSD() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 根据省、市、区的全称查找对应的名称。
	 * 
	 * @param context
	 *            上下文
	 * @param mProvinceId
	 *            省全称
	 * @param mCityId
	 *            市全称
	 * @param mDistrictId
	 *            区全称
	 * @return
	 */
	public static String selectCityName(Context context, String mProvinceId,
			String mCityId, String mDistrictId) {
		// The same file name is read from the SD card first; an empty result there switches to the
		// bundled asset.
		final String txt = "asfp_basedata.txt";
		String districtName = "";
		String info;
		// 内存卡读取数据
		info = ReadOrWriteData.readSDCard(context, txt);
		// 读取资源文件
		if ("".equals(info)) {
			info = readBaseData(context);
		}
		Gson gson = new Gson();
		CityVo base;
		// A JsonSyntaxException from the SD copy falls back to the asset. A syntax error in the
		// asset itself is not caught and reaches the caller.
		try {
			base = gson.fromJson(info, CityVo.class);
		} catch (JsonSyntaxException e) {
			info = readBaseData(context);
			base = gson.fromJson(info, CityVo.class);
		}

		// 解析出问题了
		if (base == null || base.getDistrictList() == null) {
			info = readBaseData(context);
			base = gson.fromJson(info, CityVo.class);
		}
		// 一级信息
		List<CityVo.City> cityOneInfo = base.getDistrictList();
		// Provinces are matched by full name. If the city equals the province, the district is
		// searched directly among second-level entries. Otherwise a given city is matched at the
		// second level and the district at the third level. With no city, the province's short
		// name is returned.
		for (CityVo.City one : cityOneInfo) {
			if (mProvinceId.equals(one.getFullName())) {
				// 二级信息
				List<CityVo.City> cityTwoInfo = one.getChildDistricts();
				// 如果相同说明取值根据省。直接父类代表子类就行了。否则继续想
				if (mCityId != null && mCityId.equals(mProvinceId)) {
					// When the district is null here, nothing is returned and the search goes on
					// to the fallbacks below.
					if (mDistrictId != null && cityTwoInfo != null) {
						for (CityVo.City two : cityTwoInfo) {
							if (mDistrictId.equals(two.getFullName())) {
								districtName = two.getDistName();
								return districtName;
							}
						}
					}
				} else if (mCityId != null) {
					for (CityVo.City two : cityTwoInfo) {
						if (mCityId.equals(two.getFullName())) {
							// 三级信息
							List<CityVo.City> cityThreeInfo = two
									.getChildDistricts();
							// 如果相同说明取值根据市。直接父类代表子类就行了。否则继续想
							if (mDistrictId != null
									&& cityThreeInfo != null) {
								for (CityVo.City three : cityThreeInfo) {
									if (mDistrictId.equals(three
											.getFullName())) {
										districtName = three.getDistName();
										return districtName;
									}
								}
							} else {
								// With no district given, or a city without child entries, the
								// city's short name is the result.
								districtName = two.getDistName();
								return districtName;
							}
						}
					}
				} else {
					districtName = one.getDistName();
					return districtName;
				}
			}
		}
		// Unmatched lookups return the first non-null full name in the order province, city,
		// district. Because mProvinceId is dereferenced in the loop above, the province usually
		// wins.
		if ("".equals(districtName) && mProvinceId != null) {
			districtName = mProvinceId;
		}
		if ("".equals(districtName) && mCityId != null) {
			districtName = mCityId;
		}
		if ("".equals(districtName) && mDistrictId != null) {
			districtName = mDistrictId;
		}
		return districtName;
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 *            上下文
	 * @return 当前应用的版本号
	 */
	public static String getVersion(Context context) {
		try {
			// 取包管理者对象
			PackageManager pm = context.getPackageManager();
			PackageInfo info = null;
			// 根据包名字，获取包的基本信息(版本名字，版本号，用户ID。。。)
			info = pm.getPackageInfo(context.getPackageName(), 0);
			// Flag 0 asks for the basic package info only; versionName is the display version
			// string.
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns the fixed text 获取失败 ("fetch failed") instead of null.
			return "获取失败";
		}
	}

	/**
	 * 通过GET请求获取网络数据
	 * 
	 * @param url
	 *            请求地址
	 */
	public static byte[] getInternetData(String url) {
		// 根据地址获取请求
		HttpGet get = new HttpGet(url);// 这里发送get请求
		// 获取当前客户端对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Each call creates its own DefaultHttpClient. Only status 200 returns the body bytes; any
		// other status, protocol error or IO error ends in null.
		try {
			// 通过请求对象获取响应对象
			HttpResponse response = httpClient.execute(get);
			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == 200) {
				// 获得响应信息
				HttpEntity entity = response.getEntity();
				return EntityUtils.toByteArray(entity);
			} else
				Log.i("getJson", "失败");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获取用户id
	public static String getuserID(Context context) {
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Returns "" when no user id is stored.
		return share.getString("userId", "");
	}

	// 获取手机号码
	public static String getMobile(Context context) {
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Reads the same "accountName" key as getusername, so both methods return the same value.
		return share.getString("accountName", "");
	}

	/**
	 * 获取用户账号。
	 * 
	 * @param context
	 * @return
	 */
	public static String getusername(Context context) {
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return share.getString("accountName", "");
	}

	/**
	 * 记录选择的地址
	 * 
	 * @param context
	 * @param province
	 * @param city
	 * @param dristic
	 */
	public static void setCityAddress(Context context, String province,
			String city, String dristic) {
		// All three values go into the "address" file in one edit. commit writes synchronously
		// before returning.
		SharedPreferences share = context.getSharedPreferences("address",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		// The district is stored under the key "address", the city under "currentCityFullName" and
		// the province under "currentProvinceName".
		edit.putString("address", dristic);
		edit.putString("currentCityFullName", city);
		edit.putString("currentProvinceName", province);
		edit.commit();
	}

	public static String getCityAddress(Context context) {
		String city;
		SharedPreferences share = context.getSharedPreferences("address",
				Context.MODE_PRIVATE);
		// Reads the city name, then the district name when that is empty. Neither key is one that
		// setCityAddress stores.
		city = share.getString("currentCityName", "");
		if ("".equals(city)) {
			city = share.getString("currentDistrictName", "");
		}
		return city;
	}

	/**
	 * 获取城市名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getCityName(Context context) {
		SharedPreferences share = context.getSharedPreferences("address",
				Context.MODE_PRIVATE);
		// Returns the city value stored by setCityAddress, or "".
		return share.getString("currentCityFullName", "");
	}

	/**
	 * 获取区Id，如果区Id为空则获取市Id。
	 * 
	 * @param context
	 * @return 城市ID
	 */
	public static String getCityCode(Context context) {
		SharedPreferences share = context.getSharedPreferences("address",
				Context.MODE_PRIVATE);
		// Prefers the district code and uses the city code only when the district code is empty.
		String cityID = share.getString("cityDCode", "");
		if ("".equals(cityID)) {
			cityID = share.getString("cityCCode", "");
		}
		return cityID;
	}

	/**
	 * 读取 basedata.txt文件中的数据
	 * 
	 * @param context
	 *            上下文
	 */
	public static String readBaseData(Context context) {
		// 将json数据变成字符串
		StringBuilder builder;
		// Lines are joined without separators, which keeps JSON intact but drops line breaks. Any
		// IOException gives "".
		InputStream is = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader;
		try {
			// 获取assets资源管理器
			AssetManager assetManager = context.getAssets();
			// 通过管理器打开文件并读取
			is = assetManager.open("basedata.txt");
			reader = new InputStreamReader(is);
			bufferedReader = new BufferedReader(reader);
			String line;
			builder = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
			return builder.toString();
		} catch (UnsupportedEncodingException e) {
			return "";
		} catch (IOException e) {
			return "";
		} finally {
			try {
				// The stream is closed before its reader. The BufferedReader itself is not closed,
				// but it wraps the same stream.
				if (is != null) {
					is.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取 peridical.txt文件中的数据
	 * 
	 * @param context
	 *            上下文
	 */
	public static String readPeridicalData(Context context) {
		// 将json数据变成字符串
		StringBuffer stringBuffer;
		// Reads the peridical.txt asset the same way readBaseData reads basedata.txt.
		InputStream is = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader;
		try {
			// 获取assets资源管理器
			AssetManager assetManager = context.getAssets();
			// 通过管理器打开文件并读取
			is = assetManager.open("peridical.txt");
			reader = new InputStreamReader(is);
			bufferedReader = new BufferedReader(reader);
			String line;
			stringBuffer = new StringBuffer();
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			return stringBuffer.toString();
		} catch (UnsupportedEncodingException e) {
			return "";
		} catch (IOException e) {
			return "";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据省、市的全称查找城市名称，找不到时返回传入的市全称。
	 * 
	 * @param context
	 * @param mProvinceId
	 * @param mcityId
	 * @return
	 */
	public static String selectCityName(Context context, String mProvinceId,
			String mcityId) {
		// Two-level lookup: returns the short name of the city whose province and city full names
		// match, otherwise mcityId unchanged. It parses into BaseData and, unlike the three-level
		// form, has no fallback when parsing fails.
		final String txt = "asfp_basedata.txt";
		String cityName = mcityId;
		String info;
		// 内存卡读取数据
		info = ReadOrWriteData.readSDCard(context, txt);
		// 读取资源文件
		if ("".equals(info)) {
			info = readBaseData(context);
		}
		Gson gson = new Gson();
		BaseData base = gson.fromJson(info, BaseData.class);
		// 一级信息
		List<CityVo.City> cityOneInfo = base.getDistrictList();
		for (CityVo.City one : cityOneInfo) {
			if (mProvinceId.equals(one.getFullName())) {
				// 二级信息
				List<CityVo.City> cityTwoInfo = one.getChildDistricts();
				for (CityVo.City two : cityTwoInfo) {
					if (mcityId.equals(two.getFullName())) {
						cityName = two.getDistName();
						return cityName;
					}
				}
			}
		}
		return cityName;
	}

	/**
	 * Callback type whose single method receives both an Apache DefaultHttpClient and a
	 * commons-httpclient HttpClient.
	 */
	public interface AbortHttpListener {
		void setHttp(DefaultHttpClient httpClient, HttpClient mHttpClient);
	}

	/**
	 * 解析出图片。 并且赋值给image控件。获取图片路径。得到压缩后的图片路径。
	 * 
	 * @param context
	 *            上下文。
	 * @param uri
	 *            本地地址的uri。
	 * @param image
	 *            显示图片的控件image。
	 * @param DATA
	 *            压缩后图片的名称。
	 * @return 返回的路径。
	 */
	@SuppressLint("InlinedApi") public static String showImgAndgetpath(Context context, Uri uri, ImageView image,
			String DATA) {
		// Returns "" when uri is null. Returns null when the query gives no cursor, the DATA
		// column is null or compression fails. Otherwise it returns the compressed file's path and
		// shows that image in image.
		String path = "";
		if (uri != null) {
			// Rows are ordered newest modified first, so only the first row's file path is used.
			final String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
			Cursor cursor = null;
			String[] selectColumns = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.PICASA_ID,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			cursor = context.getContentResolver().query(
					uri, selectColumns, null, null, orderBy);
			if (cursor == null) {
				return null;
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			if (path == null) {
				return null;
			}
			BitMapManager.getBitmapOptimizeToFileName(context,path, 2);
			File newfile = new File(path);
			// DATA names the compressed output. The bitmap shown below is decoded from this
			// compressed file, not from the original.
			File file = ImageUtil.compressFile(context, newfile, DATA);
			if (file == null) {
				return null;
			}
			path = file.getPath();
			Bitmap bitMap = BitMapManager
					.getBitmap(path, 2);
			image.setImageBitmap(bitMap);
		}
		return path;
	}

	/**
	 * 上报捕获的异常信息
	 * 
	 * @param bugInfo
	 *            异常信息
	 */
	public static void recordBug(String bugInfo) {
		// Null or empty text is ignored. The text is wrapped in a Throwable so CrashReport can
		// post it as a caught exception, and the stack trace shown is that of this call.
		if (bugInfo != null && !"".equals(bugInfo)) {
			Throwable tr = new Throwable(bugInfo);
			CrashReport.postCatchedException(tr);
		}
	}

	/**
	 * 上传地址
	 * 
	 * @param application
	 */
	public static void addLocation(LocationApplication application) {
		// The POST fields are the stored user id, the static coordinates and address held on
		// LocationApplication, and the stored mobile. Appending "" turns the coordinates into
		// strings.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("driver", NetWorkUtils.getuserID(application));
		map.put("longitude", LocationApplication.longitude + "");
		map.put("latitude", LocationApplication.latitude + "");
		map.put("locationName", LocationApplication.address);
		map.put("mobile", NetWorkUtils.getMobile(application));
		DownData.instance()
				.downDataPost(
						"http://api.freight.example:9090/asfp-server/user/location/addUserLocation.do?",
						map, new DownData.onDownListener() {
							@Override
							public void getValue(boolean isSuccessful,
									String value) {
								// The server reply is only logged, whether or not the request
								// succeeded.
								if (isSuccessful) {
									Log.i("", value);
								} else {
									Log.i("", value);
								}
							}
						});
	}

	/**
	 * Callback that hands back response data as a string.
	 */
	public interface DataHttpListener {
		void getData(String data);
	}

	/**
	 * 清理缓存图片。命名规则如：
	 * LZZ_IDCARDss34343434.png
	 */
	public static void deleFile(Context context) {
		// Runs on a new background thread so file deletion does not block the caller.
		new Thread(){
			@Override
			public void run() {
				File dir = context.getExternalFilesDir("image");
				if (dir.isDirectory()) {
					File[] listFile = dir.listFiles();
					if (listFile != null) {
						for (File file:listFile) {
							String path = file.getName();
							// Case-sensitive substring checks, so "LZZ_IDCARDss34343434.png" is
							// deleted through "IDCARD", not through "_lzz". "CAR" also matches any
							// name containing "IDCARD".
							String make = "_lzz";
							if (path.contains(make) || path.contains("IDCARD") 
									|| path.contains("DRIVER") || path.contains("CAR") 
									|| path.contains("RUN")) {
								file.delete();
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * gson解析Json数据
	 * 
	 * @param classes
	 *            用于确定返回类型的对象
	 * @param cls
	 *            表示的class对象
	 * @param json
	 *            json数据
	 * @return 返回解析好基本对象
	 */
	public static <T> T gsonToData(T classes, Class cls, String json) {
		// classes only fixes the return type T. The unchecked cast means a cls that does not fit T
		// fails with ClassCastException where the caller assigns the result.
		Gson gson = new Gson();
		return (T) gson.fromJson(json, cls);
	}
	
	/**
	 * 拷贝文件功能。
	 */
	static public void CopyFile(String oldPath, String newPath) {
		// Creates or overwrites newPath and copies the whole file through channel transferTo.
		// IOExceptions are printed and swallowed.
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		FileInputStream fosFrom = null;
		FileOutputStream fosTo = null;
		FileChannel filein = null;
		FileChannel fileout = null;
		try {
			fosFrom = new FileInputStream(oldFile);
			fosTo = new FileOutputStream(newFile);
			filein = fosFrom.getChannel();
			fileout = fosTo.getChannel();
			filein.transferTo(0, filein.size(), fileout);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing each stream also closes its channel, so the later channel close calls
				// only repeat it.
				if (fosFrom != null) {
					fosFrom.close();
				}
				if (filein != null) {
					filein.close();
				}
				if (fosTo != null) {
					fosTo.close();
				}
				if (fileout != null) {
					fileout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
