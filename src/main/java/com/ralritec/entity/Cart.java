package com.ralritec.entity;

import java.io.Serializable;

public class Cart implements Serializable {

	private static final long serialVersionUID = -9112957939643864318L;
	public int CustomerID; //会员ID
    public int ShopID; //商户ID
    public String ShopName; //商户名称
    public int ProductID; //商品ID
    public String ProductName; //商品名称
    public String Thumbnail; //图片
    public double UnitPrice; //商品单价
    public double OriginalAmount; //原价=原价*数量
    public int Quantity; //商品数量
    public String UnitRate; //商品计量单位
    /**
     * Kept private so callers read it as text through getSpecification.
     */
    private double Specification; //商品规格
    public String getSpecification() {
		// Whole numbers print without a decimal part, e.g. 2.0 gives "2" and 2.5 gives "2.5"; the
		// long cast only drops a zero fraction.
		return Specification%1 == 0d ? Specification%1 == 0 ? (long) Specification + "" : Specification + "":Specification + "";
	}
	public void setSpecification(double specification) {
		Specification = specification;
	}
	public double ActualAmount; //实际售价=单价*数量
    public double DiscountAmount; //折扣金额
    public String DiscountFee; //优惠算式
    public String DeliveryFee; //邮费说明
    public double Freight; //邮费
    public String DeliveryDate; //起止时间 ； 对于每日达 就是起始时间 对于隔日达 就是起止时间
    public String DefaultDeliveryDate; //默认送达时间（只有 隔日达 需要显示）
    public String DeliveryDateMode; //送达时间内容
    public int IntervalDay; //送达间隔天数（只有 隔日达 需要显示）
	public boolean IsEditShowSelected = false;
	public boolean IsShowSelected = true;
}
