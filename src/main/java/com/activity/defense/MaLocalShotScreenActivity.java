/*
 * Shows the thumbnails in the zoom-picture directory as a grid, and lets the user open one at full
 * size or delete several. onCreate lists the thumbnail directory into m_listZoomPicsName, and
 * MyAdapter draws one tile per name from that list. A long press enters selection mode. While
 * m_bIsSelectImage is set, taps go to imageSelecedState, and clearing m_bIsFirstLoad makes getView
 * show each tile's selection icon. m_listSelecedPicsIndex holds selected grid positions. Deleting
 * removes each selected name from both directories, then relists the thumbnails and leaves
 * selection mode.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaLocalShotScreenActivity extends MaBaseActivity implements View.OnClickListener
{
	private LinearLayout m_layoutDelete;
	private TextView m_tvBack;
	private Button m_btnSelectAll;
	private Button m_btnCancel;

	private GridView m_gvImage;
	private ImageView m_ivDelete;
	private ViewHolder m_holder;
	private MyAdapter m_adapter;
	private File m_file;

	/**
	 * 大图片路径
	 */
	public String m_strReadDir;
	/**
	 * 缩略图路径
	 */
	public String m_strWriteDir;

	/**
	 * Raw listing of the thumbnail directory, copied into m_listZoomPicsName, which is the list
	 * the adapter and handlers index.
	 */
	private String[] m_strArrayPicsName;
	private List<String> m_listZoomPicsName;
	/**
	 * Holds positions in m_listZoomPicsName, not file names, so they are only valid until that
	 * list is reloaded.
	 */
	private List<Integer> m_listSelecedPicsIndex;
	/**
	 * Decides whether the next btn_right press selects every tile or clears them, and which label
	 * it shows.
	 */
	private boolean m_bIsSelectAll;
	/**
	 * True while in selection mode, where a tap toggles a tile instead of opening the full image.
	 */
	private boolean m_bIsSelectImage;
	/**
	 * When true, getView hides every selection icon. A long press clears it, and cancel or delete
	 * sets it again.
	 */
	private boolean m_bIsFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_local_shot_screen);
		setTitle(R.string.setting_pictures);

		m_strReadDir = MaApplication.getPicPath();
		m_strWriteDir = MaApplication.getZoomPicture();

		m_tvBack = (TextView) ViewUtil.setViewListener(MaLocalShotScreenActivity.this, R.id.tv_back, this);
		m_gvImage = (GridView) findViewById(R.id.gv_image);
		m_btnSelectAll = ButtonUtil.setButtonListenerEx(MaLocalShotScreenActivity.this, R.id.btn_right, this);
		m_btnCancel = ButtonUtil.setButtonListenerEx(MaLocalShotScreenActivity.this, R.id.btn_left, this);

		m_layoutDelete = (LinearLayout) findViewById(R.id.layout_delete);
		m_ivDelete = (ImageView) findViewById(R.id.iv_delete);
		m_ivDelete.setOnClickListener(this);

		m_bIsFirstLoad = true;
		m_listZoomPicsName = new ArrayList<String>();
		m_listSelecedPicsIndex = new ArrayList<Integer>();
		// The full-size image is looked up in m_strReadDir under the same name as its thumbnail,
		// which the item click and the delete handler both rely on.
		m_strArrayPicsName = new File(m_strWriteDir).list();
		for (String strName : m_strArrayPicsName)
		{
			m_listZoomPicsName.add(strName);
		}

		m_adapter = new MyAdapter();
		m_gvImage.setAdapter(m_adapter);

		// 长按选中状态
		m_gvImage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The pressed tile is not selected here. The press only switches modes and redraws
				// the grid so the icons appear.
				m_bIsSelectImage = true;
				m_bIsFirstLoad = false;
				m_tvBack.setVisibility(View.GONE);

				m_btnCancel.setVisibility(View.VISIBLE);
				m_btnCancel.setText(R.string.all_cancel);

				m_btnSelectAll.setVisibility(View.VISIBLE);
				m_btnSelectAll.setText(R.string.all_selecet_all);

				m_layoutDelete.setVisibility(View.VISIBLE);

				m_adapter.notifyDataSetChanged();
				return false;
			}

		});

		// 点击GridView的某一项显示原大小图片
		m_gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@SuppressWarnings("unused")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (m_bIsSelectImage)
				{
					imageSelecedState(view, position);
				}
				else
				{
					Intent intent = new Intent(MaLocalShotScreenActivity.this, MaViewBigImageActivity.class);
					intent.putExtra("bigPicName", m_listZoomPicsName.get(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Toggles one tile, flipping the icon on the given row view at once and adding or removing the
	 * position. Because position is an Integer, remove(Object) is used: removing position 3
	 * removes the entry 3 wherever it sits in the list.
	 */
	public void imageSelecedState(View view, Integer position)
	{
		ImageView image = (ImageView) view.findViewById(R.id.iv_image_selected_state);
		if (m_listSelecedPicsIndex.contains(position))
		{
			image.setImageDrawable(getResources().getDrawable(R.drawable.image_no_selected));
			m_listSelecedPicsIndex.remove(position);
		}
		else
		{
			image.setImageDrawable(getResources().getDrawable(R.drawable.image_selected));
			m_listSelecedPicsIndex.add(position);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_left:
				// Cancel leaves selection mode. Restoring m_bIsFirstLoad hides the icons on
				// redraw, and the selection is emptied.
				m_bIsFirstLoad = true;
				m_bIsSelectAll = false;
				m_bIsSelectImage = false;
				m_adapter.notifyDataSetChanged();

				m_btnCancel.setVisibility(View.GONE);
				m_tvBack.setVisibility(View.VISIBLE);

				m_btnSelectAll.setText(R.string.all_selecet_all);
				m_btnSelectAll.setVisibility(View.GONE);

				m_layoutDelete.setVisibility(View.GONE);

				m_listSelecedPicsIndex.clear();
				break;
			// 全选
			case R.id.btn_right:
				if (!m_bIsSelectAll)
				{
					m_bIsSelectAll = true;
					// The grid rebuilds its tiles on a later layout pass, so filling the selection
					// after this call still shows every tile as selected.
					m_adapter.notifyDataSetChanged();

					// 存放已选定缩略图
					m_listSelecedPicsIndex.clear();
					// Example: with 5 thumbnails the selection becomes [0, 1, 2, 3, 4].
					for (int i = 0; i < m_listZoomPicsName.size(); i++)
					{
						m_listSelecedPicsIndex.add(i); // 存放每一个listIndex
					}
					m_btnSelectAll.setText(R.string.all_not_selecet_all);
				}
				else
				// button为从全选到全不选状态
				{
					m_bIsSelectAll = false;
					m_adapter.notifyDataSetChanged();
					m_listSelecedPicsIndex.clear();
					m_btnSelectAll.setText(R.string.all_selecet_all);
				}
				break;

			case R.id.iv_delete:
				// With nothing selected, only a hint is shown and the screen stays in selection
				// mode.
				if (m_listSelecedPicsIndex.size() == 0)
				{
					ToastUtil.showTips(R.string.video_select_hint);
				}
				else
				{
					// Example: names [a.jpg, b.jpg, c.jpg] with selection [0, 2] delete a.jpg and
					// c.jpg from both directories, and the relisted grid shows only b.jpg.
					for (Integer index : m_listSelecedPicsIndex)
					{
						String selecedPicName = m_listZoomPicsName.get(index); // 已选定图片名

						// Paths are joined by plain concatenation, so both directory strings must
						// end with a separator.
						String deleteZoomPicPath = m_strWriteDir + selecedPicName; // 缩略图被选定图路径
						m_file = new File(deleteZoomPicPath);
						m_file.delete();

						String deleteBigPicPath = m_strReadDir + selecedPicName; // 大图被选定图路径
						m_file = new File(deleteBigPicPath);
						m_file.delete();
					}
					// The selected indices point into the old list, so names are reloaded from
					// disk and the selection is cleared below.
					m_listZoomPicsName.clear();
					m_strArrayPicsName = new File(m_strWriteDir).list(); // 缩略图文件列表
					for (String name : m_strArrayPicsName)
					{
						m_listZoomPicsName.add(name);
					}
					m_bIsFirstLoad = true;
					m_bIsSelectAll = false;
					m_adapter.notifyDataSetChanged();

					m_btnCancel.setVisibility(View.GONE);
					m_tvBack.setVisibility(View.VISIBLE);
					m_btnSelectAll.setVisibility(View.GONE);
					m_layoutDelete.setVisibility(View.GONE);

					m_listSelecedPicsIndex.clear();
					m_bIsSelectImage = false;
				}
				break;

			case R.id.tv_back:
				finish();
				break;

		}
	}

	/**
	 * Caches one tile's child views in the tile's tag, so a recycled view skips the lookups.
	 */
	static class ViewHolder
	{
		private FrameLayout flImage;
		private ImageView ivlocalShotScreen;
		private ImageView ivImageSelectedState;
	}

	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_listZoomPicsName.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_listZoomPicsName.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = View.inflate(MaLocalShotScreenActivity.this, R.layout.item_local_shot_screen, null);
				// m_holder is a single activity field, reassigned on each bind to the holder of
				// the tile being drawn.
				m_holder = new ViewHolder();
				m_holder.flImage = (FrameLayout) convertView.findViewById(R.id.fl_image);
				m_holder.ivlocalShotScreen = (ImageView) convertView.findViewById(R.id.iv_local_shot_screen);
				m_holder.ivImageSelectedState = (ImageView) convertView.findViewById(R.id.iv_image_selected_state);
				convertView.setTag(m_holder);
			}
			else
			{
				m_holder = (ViewHolder) convertView.getTag();
			}

			String picPath = m_strWriteDir + m_listZoomPicsName.get(position);
			// The thumbnail file is decoded on every bind. A missing or undecodable file gives
			// null, and the tile shows no image.
			Bitmap bitmap = BitmapFactory.decodeFile(picPath);
			m_holder.flImage.setPadding(4, 2, 4, 2);
			m_holder.ivlocalShotScreen.setImageBitmap(bitmap);

			// 第一次加载
			if (m_bIsFirstLoad)
			{
				m_holder.ivImageSelectedState.setVisibility(View.GONE);
			}
			else
			{
				m_holder.ivImageSelectedState.setVisibility(View.VISIBLE);
			}
			// 点击全选
			if (m_listSelecedPicsIndex.contains(position))
			{
				m_holder.ivImageSelectedState.setImageDrawable(getResources().getDrawable(R.drawable.image_selected));
			}
			else
			{
				m_holder.ivImageSelectedState.setImageDrawable(getResources().getDrawable(R.drawable.image_no_selected));
			}

			return convertView;
		}
	}
}
