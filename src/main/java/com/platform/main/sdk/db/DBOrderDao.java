/*
 * Keeps a local table of pending orders and runs their status check with the native layer.
 * issueDJOrders reads every stored order and hands the ids to queryDJOrder in groups of at most
 * ten, joined with underscores, and queryDJOrder forwards them as a "receiveCallBack" message
 * through AndroidNDKHelper. saveDJOrder parses one order object and stores it with count 0.
 * setRequestDJOrderInfo takes the query result, raises each listed order's count, reports
 * confirmed orders, and removes or rewrites the rest. All of them share the one DatabaseHelper
 * made in the constructor.
 */
package com.platform.main.sdk.db;

import android.content.Context;
import android.text.TextUtils;

import com.platform.main.sdk.bean.OrderBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBOrderDao {
	private DatabaseHelper databaseHelper;

	public DBOrderDao(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	//回调待审订单
	private JSONObject callBackJson(OrderBean orderBean) {
		// Builds the callback shape for one order. WebInfo is a JSON object serialized to a
		// string, the same nesting that saveDJOrder and queryDJOrder use for the id. Callers set
		// the server's money on the bean first, so ProductPrice carries that value.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderid", orderBean.getOrderId());//订单号
			jsonObject.put("PayType", orderBean.getPayType());//计费类型
			jsonObject.put("ProductId", orderBean.getProductId());//计费点
			jsonObject.put("ProductPrice", orderBean.getProductPrice());//计费金额
			//订单唯一标识
			JSONObject webJson = new JSONObject();
			webJson.put("id",orderBean.getOrderId());
			jsonObject.put("WebInfo", webJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	//发起单机待审订单
	public void issueDJOrders(JSONObject jsonObject) {
		ArrayList<OrderBean> orderBeans = databaseHelper.queryAllData();
		// An empty table still sends a message: queryDJOrder(null) falls into its error branch and
		// reports queryDJOrderError.
		if (orderBeans.size() <= 0) {
			queryDJOrder(null);
		} else {
			String data = null;//字符串数据，多个订单id用_隔开
			for (int i = 0; i < orderBeans.size(); i++) {
				if (data == null) {
					data = orderBeans.get(i).getOrderId();
				} else {
					data = data + "_" + orderBeans.get(i).getOrderId();
				}
				// Flushes a batch at every tenth id and at the last one. For example, 23 orders
				// send at i=9 (ids 1-10), i=19 (11-20) and i=22 (21-23), three messages in all;
				// resetting data keeps the batches from overlapping.
				if (i == orderBeans.size() - 1 || (i + 1) % 10 == 0) {
					queryDJOrder(data);
					data = null;
				}
			}
		}
	}

	//请求单机待审订单
	public void queryDJOrder(String orderIds) {
		Map<String, Object> map = new HashMap<String, Object>();
		// isEmpty is true for both null and "", so either one reaches the error report below.
		if (!TextUtils.isEmpty(orderIds)) {
			try {
				//订单唯一标识
				JSONObject webJson = new JSONObject();
				webJson.put("id", orderIds);
				map.put("WebInfo", webJson.toString());
				//通知原生层查询订单
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
						SDKHelper.callBack("6", "1", "queryDJOrder查询单机订单", map));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			map.put("queryDJOrderError", "1");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
					SDKHelper.callBack("6", "1", "查询单机订单失败", map));
		}

	}

	//解析并保存单机待审订单
	public void saveDJOrder(JSONObject jsonObject) {
		try {
			String webInfoJson = jsonObject.optString("WebInfo");
			// WebInfo holds JSON as a string. When it is absent, optString gives "" and this
			// constructor throws, so the catch skips the insert.
			JSONObject webJson = new JSONObject(webInfoJson);
			String orderID = webJson.optString("id");
			String payType = jsonObject.optString("PayType");
			String ProductId = jsonObject.optString("ProductId");
			String ProductPrice = jsonObject.optString("ProductPrice");
			OrderBean orderBean = new OrderBean();
			// New orders start at count 0. insertData ignores an id that is already stored, so
			// saving the same order again keeps the earlier row and its count.
			orderBean.setCount(0);
			orderBean.setOrderId(orderID);
			orderBean.setPayType(payType);
			orderBean.setProductId(ProductId);
			orderBean.setProductPrice(ProductPrice);
			databaseHelper.insertData(orderBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	//处理单机订单查询结果
	public void setRequestDJOrderInfo(JSONObject data) {
		try {
			String webInfoJson = data.optString("WebInfo");
			if(!TextUtils.isEmpty(webInfoJson)){
				String actionType = "";
				if(data.has("issueDJOrders")){
					actionType = data.optString("issueDJOrders");
				}
				 // list is a JSON object keyed by order id, and each value is itself a JSON string
				 // holding status and money. A missing list yields "" and nothing happens.
				 String jsonList = new JSONObject(webInfoJson).optString("list");
				 if(!jsonList.equals("")){
				   JSONObject orderList = new JSONObject(jsonList);

				       Iterator<String> iterator = orderList.keys();
				       // Action type "24" walks every listed order; any other value handles only
				       // the first key.
				       if(actionType.equals("24")){
						    JSONObject subJson = new JSONObject();
						    subJson.put("ActionType", "24");
						    JSONArray jsonOrder = new JSONArray();
						    int successCount = 0;
						    while (iterator.hasNext()) {
						    	String subKey = iterator.next();
						        String subValue = orderList.getString(subKey);
						        JSONObject tempObj = new JSONObject(subValue);
								String status = tempObj.getString("status");
								String money = tempObj.getString("money");
								OrderBean orderBean = databaseHelper.queryDataByOrderId(subKey);
								orderBean.setCount(orderBean.getCount()+1);
								orderBean.setProductPrice(money);
								// Status "0" is confirmed: the order joins the reported array and
								// its row is deleted. Other statuses keep the row until the count
								// passes 10; for example, the eleventh non-confirmed result (count
								// 11) deletes it with no report.
								if(status.equals("0")){
									successCount ++;
									jsonOrder.put(callBackJson(orderBean));
									databaseHelper.deleteData(orderBean.getOrderId());
								}else{
									if(orderBean.getCount()>10){
										databaseHelper.deleteData(orderBean.getOrderId());
									}else{
										databaseHelper.updateData(orderBean);
									}
								}
						   }//while
						    subJson.put("isConfirm", "1");
						    subJson.put("issueDJOrders", jsonOrder.toString());
						    // One message covers the whole batch, and it goes out only when at
						    // least one order was confirmed.
						    if(successCount>0){
						    	AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
								SDKHelper.callBack("6", "0", "充值成功",subJson,null));
						    }
				        }else if(iterator.hasNext()){
				        	// An empty list has no first key, so it reports nothing.
				        	String subKey = iterator.next();//获取key
				        	String subValue = orderList.optString(subKey);//获取value
				        	JSONObject tempObj = new JSONObject(subValue);
							String status = tempObj.getString("status");
							String money = tempObj.getString("money");
							OrderBean orderBean = databaseHelper.queryDataByOrderId(subKey);
							orderBean.setCount(orderBean.getCount()+1);
							orderBean.setProductPrice(money);
							 // Built after the count and price update, so both the report and the
							 // delayed retry carry the server's money.
							 JSONObject subJson = callBackJson(orderBean);
							 if(status.equals("0")){
								 subJson.put("isConfirm", "1");
								AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
										SDKHelper.callBack("6", "0", "充值成功", subJson,null));
								databaseHelper.deleteData(orderBean.getOrderId());
							}else{
								// The count was raised above, so counts 1 and 2 re-send the query
								// after a delay, 1500 ms after the first result and 2500 ms after
								// the second. Count 3 reports a final failure with isConfirm, and
								// counts above 3 send nothing.
								if(orderBean.getCount()<=2){
									   final Timer timer = new Timer();
									   TimerTask task = new TimerTask(){
									        public void run(){	
									        	AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
														SDKHelper.callBack("6", "1", "setRequestDJOrderInfo查询单机订单",subJson,null));
									        	timer.cancel(); //定时器销毁
									        }
									  };
									  timer.schedule(task, orderBean.getCount()==2?2500:1500);
								   }else if(orderBean.getCount()==3){
									   subJson.put("isConfirm", "1");
										AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
												SDKHelper.callBack("6", "1", "充值失败",subJson,null));
								  }
								 // A non-confirmed order is never deleted in this branch; only its
								 // new count and price are written back.
								 databaseHelper.updateData(orderBean);
							}
				        	 
				        }
				 }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}

}
