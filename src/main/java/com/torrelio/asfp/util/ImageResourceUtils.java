/*
 * Maps an image code string to a bundled car or goods drawable and sets it on an ImageView. Each
 * method keeps the text after the first underscore, parses it as an integer and picks the numbered
 * drawable from a switch. Car codes cover 1 to 32 and goods codes 1 to 25. A null, empty, "common"
 * or single-space code leaves the common drawable, and so does a number outside the range.
 */
package com.torrelio.asfp.util;

import android.widget.ImageView;

import com.torrelio.asfp.R;

public class ImageResourceUtils {
	
	public static void setCarImage(ImageView view,String imgurl){
		// The default stays unless a numbered case matches.
		int resurceId = R.drawable.car_common;
		if(imgurl != null && !"".equals(imgurl)){
			// With an underscore, "car_12" has it at index 3 and keeps "12". Without one, indexOf
			// gives -1, so the substring starts at 0 and the whole text is kept.
			imgurl = imgurl.substring(imgurl.indexOf("_")+1,imgurl.length());
			if(!"common".equals(imgurl) && !" ".equals(imgurl) && !"".equals(imgurl) && imgurl != null){
				// Any remaining text that is not a plain integer, such as "12a", makes parseInt
				// throw NumberFormatException, which is not caught here.
				int img = Integer.parseInt(imgurl);
				switch (img) {
				case 1:
					resurceId = R.drawable.car_1;
					break;
				case 2:
					resurceId = R.drawable.car_2;
					break;
				case 3:
					resurceId = R.drawable.car_3;
					break;
				case 4:
					resurceId = R.drawable.car_4;
					break;
				case 5:
					resurceId = R.drawable.car_5;
					break;
				case 6:
					resurceId = R.drawable.car_6;
					break;
				case 7:
					resurceId = R.drawable.car_7;
					break;
				case 8:
					resurceId = R.drawable.car_8;
					break;
				case 9:
					resurceId = R.drawable.car_9;
					break;
				case 10:
					resurceId = R.drawable.car_10;
					break;
				case 11:
					resurceId = R.drawable.car_11;
					break;
				case 12:
					resurceId = R.drawable.car_12;
					break;
				case 13:
					resurceId = R.drawable.car_13;
					break;
				case 14:
					resurceId = R.drawable.car_14;
					break;
				case 15:
					resurceId = R.drawable.car_15;
					break;
				case 16:
					resurceId = R.drawable.car_16;
					break;
				case 17:
					resurceId = R.drawable.car_17;
					break;
				case 18:
					resurceId = R.drawable.car_18;
					break;
				case 19:
					resurceId = R.drawable.car_19;
					break;
				case 20:
					resurceId = R.drawable.car_20;
					break;
				case 21:
					resurceId = R.drawable.car_21;
					break;
				case 22:
					resurceId = R.drawable.car_22;
					break;
				case 23:
					resurceId = R.drawable.car_23;
					break;
				case 24:
					resurceId = R.drawable.car_24;
					break;
				case 25:
					resurceId = R.drawable.car_25;
					break;
				case 26:
					resurceId = R.drawable.car_26;
					break;
				case 27:
					resurceId = R.drawable.car_27;
					break;
				case 28:
					resurceId = R.drawable.car_28;
					break;
				case 29:
					resurceId = R.drawable.car_29;
					break;
				case 30:
					resurceId = R.drawable.car_30;
					break;
				case 31:
					resurceId = R.drawable.car_31;
					break;
				case 32:
					resurceId = R.drawable.car_32;
					break;
					
				// Numbers such as 0 or 33 match no case and keep car_common.
				default:
					break;
				}
			}
		}
		// Every path that reaches here sets an image, including the default.
		view.setImageResource(resurceId);
	}
	
	/**
	 * A code like "goods_7" yields goods_7, while "goods_26" falls back to goods_common.
	 */
	public static void setGoodsImage(ImageView view,String imgurl){
		int resurceId = R.drawable.goods_common;
		if(imgurl != null && !"".equals(imgurl)){
			imgurl = imgurl.substring(imgurl.indexOf("_")+1,imgurl.length());
			if(!"common".equals(imgurl) && !" ".equals(imgurl) && !"".equals(imgurl) && imgurl != null){
				// As in setCarImage, a non-integer suffix makes parseInt throw.
				int img = Integer.parseInt(imgurl);
				switch (img) {
				case 1:
					resurceId = R.drawable.goods_1;
					break;
				case 2:
					resurceId = R.drawable.goods_2;
					break;
				case 3:
					resurceId = R.drawable.goods_3;
					break;
				case 4:
					resurceId = R.drawable.goods_4;
					break;
				case 5:
					resurceId = R.drawable.goods_5;
					break;
				case 6:
					resurceId = R.drawable.goods_6;
					break;
				case 7:
					resurceId = R.drawable.goods_7;
					break;
				case 8:
					resurceId = R.drawable.goods_8;
					break;
				case 9:
					resurceId = R.drawable.goods_9;
					break;
				case 10:
					resurceId = R.drawable.goods_10;
					break;
				case 11:
					resurceId = R.drawable.goods_11;
					break;
				case 12:
					resurceId = R.drawable.goods_12;
					break;
				case 13:
					resurceId = R.drawable.goods_13;
					break;
				case 14:
					resurceId = R.drawable.goods_14;
					break;
				case 15:
					resurceId = R.drawable.goods_15;
					break;
				case 16:
					resurceId = R.drawable.goods_16;
					break;
				case 17:
					resurceId = R.drawable.goods_17;
					break;
				case 18:
					resurceId = R.drawable.goods_18;
					break;
				case 19:
					resurceId = R.drawable.goods_19;
					break;
				case 20:
					resurceId = R.drawable.goods_20;
					break;
				case 21:
					resurceId = R.drawable.goods_21;
					break;
				case 22:
					resurceId = R.drawable.goods_22;
					break;
				case 23:
					resurceId = R.drawable.goods_23;
					break;
				case 24:
					resurceId = R.drawable.goods_24;
					break;
				case 25:
					resurceId = R.drawable.goods_25;
					break;
					
				// Values above 25 keep goods_common, so codes that are valid for cars, such as 30,
				// do not map here.
				default:
					break;
				}
			}
		}
		view.setImageResource(resurceId);
	}

}
