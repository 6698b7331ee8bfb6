/*
 * Lets the user change the special IO password of one device by editing three password rows and
 * saving. onCreate builds rows for the old password, the new password and its repeat, and seeds
 * each with the same placeholder value in both the display list and m_hmEditLabel. Tapping a row
 * opens MaEditParaActivity with the row position as the request code. onActivityResult then writes
 * the returned display value into the row and the save value into m_hmEditLabel under the row's
 * label. Save compares the two new passwords and sends only OldPwd and NewPwd in a
 * ModifySpecialIoPwd request; the handler dismisses the wait dialog and shows the result.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  设置·特殊IO密码修改界面
 **/
public class SettingSpecialIoPswActivity extends MaBaseActivity {

	private Context m_context;// 主要给Activity调用
	private String m_strDevId;// 代表某台设备，如：“D123456789”
	/**
	 * Third-level label of the request; the handler also matches the reply's last label against
	 * it.
	 */
	private String m_strThirdLabelSet = "ModifySpecialIoPwd";// 第三层标签
	/**
	 * Maps each row label to the value sent in XML, which can differ from what the row displays.
	 */
	private HashMap<String, String> m_hmEditLabel;// 用于保存修改的选项值
	private Button m_btnSave;// 保存按钮
	private LoadingDialog m_dialogWait;
	private List<StructXmlParam> m_listStructXmlParam;// 存的是StructParam对象
	private ListView m_lvList;// 显示编辑框
	private AdapterXmlParam m_adapterXmlParam;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		m_context = this;
		setTitle(R.string.setting_system_set);
		setBackButton();
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		// 接收上一界面传递的参数
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");// 如：“D123456789”
		// 各对象初始化
		m_hmEditLabel = new HashMap<String, String>();// 对应第四层标签，用于保存修改选项的值
		m_listStructXmlParam = new ArrayList<StructXmlParam>();// 显示编辑框的列表
		// lvData 显示编辑框
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterXmlParam.setContentEditMode(false);// 不启用内容编辑模式
		m_lvList.setAdapter(m_adapterXmlParam);
		// ListView单击事件
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
				// Only rows of type 1 open the editor; the position is used as the request code so
				// the result can be written back to the same row.
				if (m_listStructXmlParam.get(s32Position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra(MaEditParaActivity.ACTION_TITLE, m_listStructXmlParam.get(s32Position).getOptionName());
					intent.putExtra(MaEditParaActivity.ACTION_EDIT, m_listStructXmlParam.get(s32Position).getXmlVal());
					intent.putExtra(MaEditParaActivity.ACTION_PARA, MaEditParaActivity.PARA_PWD_LIMIT);
					intent.setClass(m_context, MaEditParaActivity.class);
					startActivityForResult(intent, s32Position);
				}
			}
		});
		// listData 选项的名称，内容
		StructXmlParam stEditItem = new StructXmlParam();
		// The display value and the stored value start out equal, and a row's stored value stays
		// this placeholder until the row is edited.
		stEditItem.setXmlVal("PWD,6|");// 编辑内容
		m_hmEditLabel.put("OldPwd", "PWD,6|");// 把修改后的值保存起来，用于保存时发送
		stEditItem.setOptionName(getString(R.string.register_old_psw));// 选项名称
		stEditItem.setLabel("OldPwd");// 选项对应的标签
		m_listStructXmlParam.add(stEditItem);// 把该选项对象添加到listParam中，方便能即时显示

		StructXmlParam stEditItem1 = new StructXmlParam();
		stEditItem1.setXmlVal("PWD,6|");// 编辑内容
		m_hmEditLabel.put("NewPwd", "PWD,6|");// 把修改后的值保存起来，用于保存时发送
		stEditItem1.setOptionName(getString(R.string.register_new_psw));// 选项名称
		stEditItem1.setLabel("NewPwd");// 选项对应的标签
		m_listStructXmlParam.add(stEditItem1);// 把该选项对象添加到listParam中，方便能即时显示

		StructXmlParam stEditItem2 = new StructXmlParam();
		stEditItem2.setXmlVal("PWD,6|");// 编辑内容
		m_hmEditLabel.put("NewPwdAgain", "PWD,6|");// 把修改后的值保存起来，用于两次新密码比较
		stEditItem2.setOptionName(getString(R.string.register_new_psw));// 选项名称
		// The repeat row reuses the new-password caption; its label keeps it apart from the
		// new-password row.
		stEditItem2.setLabel("NewPwdAgain");// 选项对应的标签
		m_listStructXmlParam.add(stEditItem2);// 把该选项对象添加到listParam中，方便能即时显示
		m_adapterXmlParam.notifyDataSetChanged();
		
        // The wait dialog is created once and shown only while a save request is pending.
        m_dialogWait = new LoadingDialog(SettingSpecialIoPswActivity.this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	/**
	 *  编辑框处理 
	 **/
	@Override
	protected void onActivityResult(final int s32RequestCode, final int s32ResultCode, final Intent data) {
		// A cancelled edit leaves both the row and m_hmEditLabel unchanged.
		if (s32ResultCode == RESULT_OK) {
			String strParaSave = data.getExtras().getString("PARA_SAVE");
			// 显示内容和保存的xml中的内容可能不一样，所以这里单独保存
			String strPara = data.getExtras().getString("PARA");
			// 修改选项值，然后更新显示
			m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);// 显示用
			m_hmEditLabel.put(m_listStructXmlParam.get(s32RequestCode).getLabel(), strParaSave);// 组XML时需要
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	/**
	 * 点击监听 
	 **/
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@SuppressWarnings("rawtypes")
		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.btn_right:
				// getStrResult extracts the string from each stored value; a null on either side
				// or any mismatch stops the save.
				String strPwd1 = XmlDevice.getStrResult(m_hmEditLabel.get("NewPwd"));
				String strPwd2 = XmlDevice.getStrResult(m_hmEditLabel.get("NewPwdAgain"));
				if ((strPwd1 == null) || (strPwd2 == null) || !strPwd1.equals(strPwd2)) {
					ToastUtil.showTips(R.string.all_input_pwd_diff);
				} else {
					HashMap<String, String> editMapLabel = new HashMap<String, String>();
					// NewPwdAgain is left out because it only serves the comparison above.
					editMapLabel.put("OldPwd", m_hmEditLabel.get("OldPwd"));
					editMapLabel.put("NewPwd", m_hmEditLabel.get("NewPwd"));
					// The ordered variant writes the labels in the order of the array, with the
					// old password first.
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", m_strThirdLabelSet, editMapLabel, new String[] {"OldPwd", "NewPwd"});
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					// Shows the wait dialog only if it is not already visible.
					if (m_dialogWait != null && !m_dialogWait.isShowing()) {
						m_dialogWait.show();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 获取数据线程处理 
	 **/
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(final Message msg) {
			int s32Cmd = msg.what;
			if (s32Cmd == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// The wait dialog is dismissed on any XML reply, even one for another label.
				m_dialogWait.dismiss();
				// 修改密码
				if (lastLabel.equals(m_strThirdLabelSet)) {
					// The result tip is shown only for the password change reply.
					XmlDevice.showXmlResultToastTips(stDocument);
				}
			}
			return false;
		}
	});
	
	/**
	 * 界面关闭时的处理 
	 **/
	@Override
	protected void onStop() {
		super.onStop();
		// Closes a wait dialog that is still open when the screen stops, so it does not stay
		// showing after the user leaves.
		if (m_dialogWait!=null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
	}
	
}
