// Stand-in for the payment servers: the sales-amount (收款额度) application and its audits.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The amounts on offer (LEVELS), the photos and fields each asks for, and each merchant's
 * application. A submission is checked (the merchant's photo task, every field the amount asks
 * for) and is then 审核中; the first look at it after that finds it audited: an amount that needs
 * the legal person's video fails with 失败类型 二次审核 until a second audit brings a video that the
 * upload server holds, and succeeds otherwise. A merchant without an application has 没有数据.
 */
final class SalesAmounts {

	/**
	 * 标识, 额度显示, 所需资料, 资料备注, 是否可选择, 拍照序列编号, fields, daily limit, single limit,
	 * needs video, licence only, photos (照片名称:照片类别:选择类型, numbered from 1).
	 */
	private static final String[][] LEVELS = {
			{"L1", "单笔2万元，日5万元", "经营场所照片", "无需营业执照", "是", "", "经营名称,经营地址", "50000", "20000", "否", "否",
					"经营场所照:经营场所:多选,门头照:场所证明:单选,租赁合同:场所证明:单选"},
			{"L2", "单笔5万元，日20万元", "营业执照、经营场所照片", "需营业执照及法人录像", "否", "0000001",
					"经营名称,营业执照_注册号,营业执照_注册地址", "200000", "50000", "是", "是",
					"营业执照:营业执照:多选,经营场所照:经营场所:多选"}};

	/** What a merchant applied for, and where its audit stands. */
	public static final class Application {
		String[] level;
		String state = "审核中";
		boolean audited;
		String videoUrl = "";
		/** The fields that the submission named, as it sent them. */
		public final Map<String, String> fields = new HashMap<String, String>();
	}

	private SalesAmounts() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers, Map<String, PaymentServers.PathHandler> paths) {
		// The page of SalesAmountActivity: the merchant's amount now, the application's state, the urgent rules.
		paths.put("/qdbweb/web/limit/goOwnerLimit", (query, store) -> {
			try {
				JSONObject req = new JSONObject(PaymentServers.form(query).getOrDefault("req", "{}"));
				Store.Account account = store.signedIn(req.optString("ticket"));
				if (account == null || !account.code.equals(req.optString("agentNo"))) {
					return "<html><body><p>登录已失效，请重新登录</p></body></html>";
				}
				Application application = store.salesAmounts.get(account.code);
				boolean raised = application != null && "审核成功".equals(application.state);
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>当前额度："
						+ (raised ? application.level[1] : "单笔1万元，日2万元") + "</p><p>"
						+ (application == null ? "尚未申请提额" : application.state) + "</p>"
						+ "<button onclick=\"JsOpen.jiaji()\">加急结算规则</button></body></html>";
			} catch (JSONException e) {
				return "<html><body><p>请求有误</p></body></html>";
			}
		});
		PaymentServers.Handler status = (request, store) -> Repay.signedIn(request, store, account -> status(account, store));
		handlers.put("接口_收款限额", status);
		handlers.put("接口_提额审核状态", status);

		handlers.put("小财神提升额度审核_获取商户额度列表", (request, store) -> Repay.signedIn(request, store, account -> {
			JSONArray list = new JSONArray();
			for (String[] level : LEVELS) {
				if (!"是".equals(level[10]) || !"否".equals(request.get("是否有营业执照"))) {
					list.put(new JSONObject().put("标识", level[0]).put("额度显示", level[1]).put("所需资料", level[2])
							.put("资料备注", level[3]));
				}
			}
			return PaymentServers.ok("成功").put("商户额度列表", list);
		}));

		handlers.put("小财神提升额度审核_获取拍照资料列表", (request, store) -> {
			String[] level = level(request.get("额度标识"));
			if (store.signedIn(request.get("商户访问凭证")) == null || level == null) {
				return PaymentServers.refuse(level == null ? "额度标识不存在" : "登录已失效，请重新登录");
			}
			return PaymentServers.ok("成功").put("是否可选择", level[4]).put("拍照序列编号", level[5])
					.put("照片序号最大位数", String.valueOf(level[11].split(",").length)).put("拍照资料列表", photos(level))
					.put("填写资料列表", fields(level));
		});

		PaymentServers.Handler submit = (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			String[] level = level(request.get("选择额度标识"));
			Photos.Task photos = Photos.task(request.get("图片会话标识"));
			if (account == null || level == null) {
				return PaymentServers.refuse(level == null ? "额度标识不存在" : "登录已失效，请重新登录");
			}
			if (photos == null || !account.code.equals(photos.merchant)) {
				return PaymentServers.refuse("请拍摄所需照片");
			}
			String sequence = request.get("拍照序列编号");
			String required = level[6] + (sequence.length() > 6 && sequence.charAt(6) == '1' ? ",信用卡卡号" : "");
			for (String name : required.split(",")) {
				if (request.get(name).trim().isEmpty()) {
					return PaymentServers.refuse("请填写" + name);
				}
			}
			Application application = new Application();
			application.level = level;
			for (String name : required.split(",")) {
				application.fields.put(name, request.get(name));
			}
			store.salesAmounts.put(account.code, application);
			return PaymentServers.ok("提交成功");
		};
		handlers.put("小财神提升额度审核_初次提交审核V3", submit);
		handlers.put("小财神提升额度审核_失败提交审核V3", submit);

		handlers.put("接口_提额二次审核提交", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			Application application = account == null ? null : store.salesAmounts.get(account.code);
			if (application == null) {
				return PaymentServers.refuse(account == null ? "登录已失效，请重新登录" : "没有待复核的申请");
			}
			Photos.Task photos = Photos.task(request.get("照片分组编号"));
			if (photos == null || !account.code.equals(photos.merchant)) {
				return PaymentServers.refuse("请拍摄所需照片");
			}
			if (Photos.uploaded(request.get("视频地址")) == null) {
				return PaymentServers.refuse("请拍摄视频");
			}
			application.videoUrl = request.get("视频地址");
			application.state = "审核中";
			application.audited = false;
			return PaymentServers.ok("提交成功");
		});
	}

	private static String[] level(String mark) {
		for (String[] level : LEVELS) {
			if (level[0].equals(mark)) {
				return level;
			}
		}
		return null;
	}

	private static JSONArray photos(String[] level) throws JSONException {
		String[] photos = level[11].split(",");
		JSONArray list = new JSONArray();
		for (int i = 0; i < photos.length; i++) {
			String[] photo = photos[i].split(":");
			list.put(new JSONObject().put("照片序号", String.valueOf(i + 1)).put("照片名称", photo[0]).put("是否必拍", "是")
					.put("审核状态", "未审核").put("照片类别", photo[1]).put("选择类型", photo[2]));
		}
		return list;
	}

	private static JSONArray fields(String[] level) throws JSONException {
		JSONArray list = new JSONArray();
		for (String name : level[6].split(",")) {
			list.put(new JSONObject().put("资料类型", name));
		}
		return list;
	}

	/** The merchant's application as the status interfaces report it; a first look audits it. */
	private static JSONObject status(Store.Account account, Store store) throws JSONException {
		JSONObject reply = PaymentServers.ok("成功").put("支持设备", store.supportedDevices).put("匹配程度", "全部");
		Application application = store.salesAmounts.get(account.code);
		if (application == null) {
			return reply.put("状态", "没有数据").put("是否可以升级", "可以升级");
		}
		String[] level = application.level;
		if (!application.audited) {
			application.audited = true;
			return reply.put("状态", "审核中").put("预计完成时间",
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L)));
		}
		reply.put("选择额度标识", level[0]).put("是否可选择", level[4]).put("拍照编号序列", level[5]);
		if ("是".equals(level[9]) && application.videoUrl.isEmpty()) {
			application.state = "审核失败";
			return reply.put("状态", "审核失败").put("失败类型", "二次审核").put("失败原因", "需法人录像确认")
					.put("失败建议描述", "请法人本人朗读并录像").put("录音内容", "本人" + account.name + "申请提升收款额度")
					.put("法人姓名", account.name);
		}
		application.state = "审核成功";
		JSONObject limits = new JSONObject().put("借记卡日限额", level[7]).put("信用卡日限额", level[7])
				.put("借记卡单笔限额", level[8]).put("信用卡单笔限额", level[8]);
		return reply.put("状态", "审核成功").put("提升额度类型列表", new JSONArray().put(limits))
				.put("是否可以继续提额", level == LEVELS[0] ? "是" : "否")
				.put("是否可以升级", level == LEVELS[0] ? "可以升级" : "不可以再升级");
	}
}
