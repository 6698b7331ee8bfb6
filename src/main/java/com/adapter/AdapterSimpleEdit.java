/*
 * Renders a list of StructEditItem records, choosing a row layout from each item's type code and
 * filling in its title, content, status or switch. Types 2 and 14 carry a slide switch. A toggle
 * writes the new enable flag back into the item, then passes the position with "T" or "F" to an
 * optional CallBackListener. The row count is cached and refreshed only in the constructor and
 * notifyDataSetChanged, so list changes are seen only after that call.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.R;
import com.struct.StructEditItem;
import com.tech.custom.CallBackListener;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class AdapterSimpleEdit extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;	
	private CallBackListener m_callBackListener;	// 回调函数接口
	
	/**
	 * Never null after construction, since a null argument is replaced by an empty list. The
	 * caller's list is kept rather than copied.
	 */
	private List<StructEditItem> m_listEditItem;	// 列表项
	private boolean m_bIsEditMode = true;	// 是否编辑模式
	/**
	 * Cached size returned by getCount; it lags behind the list until notifyDataSetChanged runs.
	 */
	private int m_s32Size;	//数据长度
	
	/**
	 * 简单数据编辑组件
	 * @param context	上下文管理器
	 * @param listEditItem	列表项 [标题] [内容]
	 */
	public AdapterSimpleEdit(Context context, List<StructEditItem> listEditItem) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		
		//数据初始化
		if (listEditItem != null) {
			m_listEditItem = listEditItem;
		} else {
			m_listEditItem = new ArrayList<StructEditItem>();
		}
		m_s32Size = m_listEditItem.size();
		// Edit mode starts on, so next arrows show for editable items until
		// setContentEditMode(false) is called.
		m_bIsEditMode = true;
	}
	
	/**
	 * 是否为编辑模式
	 * @param bIsEditMode	true 为编辑模式
	 */
	public void setContentEditMode(boolean bIsEditMode) {
		// Affects only the next arrow of types 1, 3 and 6, and only rows bound after this call.
		m_bIsEditMode = bIsEditMode;
	}

	@Override
	public int getCount() {
        return  m_s32Size;
	}

	@Override
	public StructEditItem getItem(int s32Position) {
        // Indexes the list directly, so a position outside it throws IndexOutOfBoundsException.
        return m_listEditItem.get(s32Position);
	}
	
	public void notifyDataSetChanged() {
		// Refreshes the cached count before BaseAdapter notifies its observers, so they read the
		// new size.
		m_s32Size = m_listEditItem.size();
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int s32Position) {
        return s32Position;
	}
	
	/**
	 * 点击/滑动等事件触发事件回调
	 * @param callBackListener
	 */
	public void setCallBackListener(CallBackListener callBackListener) {
		// The listener is optional; both switch handlers check for null before calling it.
		m_callBackListener = callBackListener;
	}
	
	/**
	 * 更新相应的状态信息
	 * @param s32Position	Item  Item的坐标
	 * @param bIsState		更新的状态值
	 */
	public void updateCheckStatus(int s32Position, boolean bIsState) {
		// 仅当为滑动按钮或智能开关时，才进行更新
		if (m_listEditItem.get(s32Position).getType() == 2 
				|| m_listEditItem.get(s32Position).getType() == 14) {
			// Other types are ignored here, and no redraw is requested, so the change shows on the
			// next bind.
			m_listEditItem.get(s32Position).setEnable(bIsState);
		}
	}

	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		// view starts as convertView, so a type matched by no branch below returns convertView
		// unchanged, which may be null.
		View view = convertView;
		ViewCache viewCache;
		
		// Types 1, 3 and 6 share the editable-field layout and inflate a new row on every call.
		if (m_listEditItem.get(s32Position).getType() == 1 
				|| m_listEditItem.get(s32Position).getType() == 3
				|| m_listEditItem.get(s32Position).getType() == 6) {
			
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

			// Title
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());

			// Content
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvContent.setText(m_listEditItem.get(s32Position).getContent());
			// Only bit 0x80 of the item's input type is checked here, and it turns the content
			// into password text; type 11 applies the full value instead.
			if ((m_listEditItem.get(s32Position).getTextInputType() & 0x80) == 0x80) {
				tvContent.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
			}
			
			// Item next image
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			// The arrow hides when the adapter is not in edit mode or this item is not editable;
			// for example, edit mode with isEdit() false still hides it.
			if (!m_bIsEditMode || !m_listEditItem.get(s32Position).isEdit()) {
				//非编辑状态时,不显示下一步图标
				iVNext.setVisibility(View.INVISIBLE);
			}
		} 
		else if (m_listEditItem.get(s32Position).getType() == 9) {
			
			// Types 9 and 10 reuse convertView through ViewCache instead of inflating on every
			// call.
			view = convertView;
			
			if (view == null) {
				view = m_inflater.inflate(R.layout.item_type_list, null);
				
				viewCache = new ViewCache(view);
				
				view.setTag(viewCache);
			} else {
				viewCache = (ViewCache) view.getTag();
			}
			
			// 标题
			TextView tvTitle = viewCache.getTitleView();
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());
			
			// 内容
			TextView tvContent = viewCache.getContentView();
			tvContent.setText(m_listEditItem.get(s32Position).getContent());
		} 
		else if (m_listEditItem.get(s32Position).getType() == 2) {
			
			// Type 2 is a titled enable switch whose starting state comes from isEnable().
			view = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			
			// 标题
			TextView title = (TextView) view.findViewById(R.id.tv_item_title);
			title.setText(m_listEditItem.get(s32Position).getTitle());
			
			SlipButton slipBtn = (SlipButton) view.findViewById(R.id.sbtn_zone_bypass);
			slipBtn.setCheck(m_listEditItem.get(s32Position).isEnable());
			// The tag carries the position so the listener can find the item this switch is bound
			// to when toggled.
			slipBtn.setTag(s32Position);
			slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View view, boolean bIsChecked) {
                    // Updates the item before the callback, so the listener sees the new enable
                    // flag; with no listener set, only the item changes.
                    int s32Pos = (Integer) view.getTag();
                    if (bIsChecked) {
                        // 开
                        m_listEditItem.get(s32Pos).setEnable(true);
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(0, s32Pos, "T");
                        }
                    } else {
                        // 关
                        m_listEditItem.get(s32Pos).setEnable(false);
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(0, s32Pos, "F");
                        }
                    }
                }
            });
		}
		else if (m_listEditItem.get(s32Position).getType() == 4) {
			
			// Type 4 inflates an empty layout with no data bound.
			view = m_inflater.inflate(R.layout.item_ma_empty, null);
		}
		else if (m_listEditItem.get(s32Position).getType() == 8) {
			
			// Type 8 shows its check image only while the item is selected.
			view = m_inflater.inflate(R.layout.item_ma_selector, null);
			
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());
			
			ImageView ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
			if (m_listEditItem.get(s32Position).isSelected()) {
				ivSelected.setVisibility(View.VISIBLE);
			} else {
				ivSelected.setVisibility(View.INVISIBLE);
			}
		}
		else if (m_listEditItem.get(s32Position).getType() == 7) {
			
			// Type 7 is a title-only row.
			view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());
		}
		else if (m_listEditItem.get(s32Position).getType() == 13) {
			
			// Type 13 uses the same layout as type 7 but hides the next arrow.
			view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());
			
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			iVNext.setVisibility(View.INVISIBLE);
		} 
		else if (m_listEditItem.get(s32Position).getType() == 15) {
			
			// Type 15 binds title and content to item_simple_text_full_display.
			view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());
			
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvContent.setText(m_listEditItem.get(s32Position).getContent());
		}
		else if (m_listEditItem.get(s32Position).getType() == 10) {
			
			view = convertView;
			
			if (view == null) {
				view = m_inflater.inflate(R.layout.item_type_list, null);
				
				// The arrow is hidden only when the row is first inflated; a recycled view keeps
				// the state it was created with.
				ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
				iVNext.setVisibility(View.INVISIBLE);
				
				viewCache = new ViewCache(view);
				
				view.setTag(viewCache);
			} else {
				viewCache = (ViewCache) view.getTag();
			}
			
			// 标题
			TextView tvTitle = viewCache.getTitleView();
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());
			
			// 内容
			TextView tvContent = viewCache.getContentView();
			tvContent.setText(m_listEditItem.get(s32Position).getContent());
		} 
		else if (m_listEditItem.get(s32Position).getType() == 11) {
			
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

			// Title
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());

			// Content
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			// Type 11 applies the item's full input type before setting the text, and leaves the
			// next arrow as the layout defines it.
			tvContent.setInputType(m_listEditItem.get(s32Position).getTextInputType());
			tvContent.setText(m_listEditItem.get(s32Position).getContent());
		} 
		else if (m_listEditItem.get(s32Position).getType() == 12) {
			view = m_inflater.inflate(R.layout.item_ma_simple_status_icon, null);
			
			// 标题
			TextView title = (TextView) view.findViewById(R.id.tv_title);
			title.setText(m_listEditItem.get(s32Position).getTitle());
			
			// 状态
			TextView statusView = (TextView) view.findViewById(R.id.tv_status);
			int s32Status = m_listEditItem.get(s32Position).getStatus();//0->light off, 1->light on, 2->light unknow
			ImageView ivStatus = (ImageView) view.findViewById(R.id.iv_status);
			// Status 0, 1 and 2 pick the off, on and unknown drawables and hide the text; 3 hides
			// the icon and shows the unregistered string; other values leave the row as inflated.
			switch (s32Status) {
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				statusView.setVisibility(View.GONE);
				break;
				
			case 1:
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				statusView.setVisibility(View.GONE);
				break;
				
			case 2:
				//unknow
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				statusView.setVisibility(View.GONE);
				
				break;
			case 3:
				//unregistered
				ivStatus.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				statusView.setText(m_context.getString(R.string.all_unregister));
				break;

			default:
				break;
			}
		}else if (m_listEditItem.get(s32Position).getType() == 14) {
			view = convertView;
			
			// Type 14 is the smart switch row, whose title, status icon and slide switch are found
			// once and reused through SwitchViewCache.
			SwitchViewCache switchViewCache;
			if (view == null) {
				view = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
				// A new row gets its SwitchViewCache stored in the tag; recycled rows read it
				// back.
				switchViewCache = new SwitchViewCache(view);
				view.setTag(switchViewCache);
			}else {
				switchViewCache = (SwitchViewCache) view.getTag();
			}
			
			//标题
			TextView title = switchViewCache.getTitleView();
			title.setText(m_listEditItem.get(s32Position).getTitle());
			
			int s32Status = m_listEditItem.get(s32Position).getStatus();//0->light off, 1->light on, 2->light unknow
			ImageView ivStatus = switchViewCache.getStatusView();
			// Uses the same status codes as type 12, except that status 3 shows the off drawable
			// with no text; other values keep whatever image the view already had.
			switch (s32Status) {
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
				
			case 1:
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				break;
				
			case 2:
				//unknow
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				break;
			case 3:
				//unregistered
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;

			default:
				break;
			}
			
			//滑动按钮
			SlipButton slipBtn = switchViewCache.getButtonView();
			slipBtn.setCheck(m_listEditItem.get(s32Position).isEnable());
			// As with type 2, the tag holds the position, and the new state is stored in the item
			// before the optional callback.
			slipBtn.setTag(s32Position);
			slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View view, boolean bIsChecked) {
                    int s32Pos = (Integer) view.getTag();
                    if (bIsChecked) {
                        // 开
                        m_listEditItem.get(s32Pos).setEnable(true);
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(0, s32Pos, "T");
                        }
                    } else {
                        // 关
                        m_listEditItem.get(s32Pos).setEnable(false);
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(0, s32Pos, "F");
                        }
                    }
                }
            });
		}
		else if (m_listEditItem.get(s32Position).getType() == 16) {

			view = m_inflater.inflate(R.layout.item_ma_pair_text, null);
			// 编号
			TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			TextView tvTitleSub = (TextView) view.findViewById(R.id.tv_title_download);
			TextView tvContentSub = (TextView) view.findViewById(R.id.tv_content_sub);

			// Type 16 numbers rows from one without padding, so position 0 shows "1", and fills
			// two title and content pairs.
			tvNum.setText(String.valueOf(s32Position + 1));
			tvTitle.setText(m_listEditItem.get(s32Position).getTitle());
			tvContent.setText(m_listEditItem.get(s32Position).getContent());
			tvTitleSub.setText(m_listEditItem.get(s32Position).getTitleSub());
			tvContentSub.setText(m_listEditItem.get(s32Position).getContentSub());
		}
		
		return view;
	}
	
	/**
	 * 优化智能开关Item布局
	 *
	 */
	public class SwitchViewCache {
		/**
		 * Holds the smart switch row's root and looks up each child only on its first request.
		 */
		private View viewBase;
		
		private TextView tvName;
		private ImageView ivStatus;
		private SlipButton sbEnable;
		
		public SwitchViewCache(View viewBase) {
			this.viewBase = viewBase;
		}
		
		public TextView getTitleView() {
			if (tvName == null) {
				tvName = (TextView) viewBase.findViewById(R.id.tv_name);
			}
			
			return tvName;
		}
		
		public ImageView getStatusView() {
			if (ivStatus == null) {
				ivStatus = (ImageView) viewBase.findViewById(R.id.iv_status);
			}
			
			return ivStatus;
		}
		
		public SlipButton getButtonView() {
			if (sbEnable == null) {
				sbEnable = (SlipButton) viewBase.findViewById(R.id.sbtn_switch);
			}
			
			return sbEnable;
		}
	}
	
	/**
	 * 优化Item布局
	 *
	 */
	public class ViewCache {
		/**
		 * Caches the title and content views of an item_type_list row; each getter calls
		 * findViewById only on its first call.
		 */
		private View viewBase;
		
		private TextView tvName;
		private TextView idView;
		
		public ViewCache(View viewBase) {
			this.viewBase = viewBase;
		}
		
		public TextView getTitleView() {
			if (tvName == null) {
				tvName = (TextView) viewBase.findViewById(R.id.tv_title);
			}
			
			return tvName;
		}
		
		public TextView getContentView() {
			if (idView == null) {
				idView = (TextView) viewBase.findViewById(R.id.tv_content);
			}
			
			return idView;
		}
	}
}
