package com.torrelio.asfp;

/**
 * 货源详情(非结构化信息,isStruct为"0"):只显示信息原文infoContent,
 * 抢单、收藏、打电话、投诉及其广播同DetailGoodsActivity
 */
public class DetailGoods2Activity extends DetailGoodsActivity {

	// DetailGoodsActivity sets its layout once in onCreate; this one has the same ids, with the structured rows hidden
	@Override
	public void setContentView(int layoutResID) {
		// Whatever layout the parent asks for, this activity always uses its own.
		super.setContentView(R.layout.activity_goods_details2);
	}
}
