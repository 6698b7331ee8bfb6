/*
 * Shows the device's channels as a single row of fixed-width grid cells and lists the files found
 * in the local video folder. setChs supplies the channel count. onResume sizes the grid and builds
 * the channel adapter from that count. A tap stores the chosen position and posts it to the
 * handler given by registerHandler. setSelectCh and setSelectChView move the highlight from
 * outside; before the first onResume they only store the index, which onResume then applies.
 */
package com.quarevex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaLocalVideoActivity;
import com.adapter.AdapterCh;
import com.adapter.AdapterReplay;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.io.File;
import java.util.ArrayList;

public class MaChFragment extends Fragment {
    private int m_s32ChCnt = 0;// 通道个数

    private GridView m_gvCh;// 通到gridview

    private int m_s32ChSelect = 0;// 默认选中第1个通道
    private Context m_context;// 上下文
    private AdapterCh m_adapterCh;// 适配器

    private ArrayList<String> m_filePathes;
    private ArrayList<String> m_fileNames;

    private ListView m_listView;

    /**
     * Receives each tapped position as a message's what value. registerHandler must be called
     * before a channel can be tapped.
     */
    private Handler m_handlerCh;

    public void registerHandler(Handler handlerCh){
        m_handlerCh = handlerCh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_ch, container,
                false);
        m_gvCh = (GridView) view.findViewById(R.id.gv_ch);

        //---浏览本地路径加载
        m_listView = (ListView) view.findViewById(R.id.lv_list);
        m_filePathes = new ArrayList<String>();
        m_fileNames = new ArrayList<String>();
        //往列表添加本地数据

        File filePath = new File(MaApplication.getLocalVideoPath());
        // listFiles returns null when the path is not a readable folder, and the list then gets no
        // adapter.
        File[] files = filePath.listFiles();
        if(files != null){
            for(int i = 0;i<files.length;i++){
                File file = files[i];
                m_filePathes.add(file.getPath().toString());
                m_fileNames.add(file.getName().toString());
            }
            // The adapter shows names only; m_filePathes holds the matching full path at the same
            // index.
            AdapterReplay adapterReplay = new AdapterReplay(getContext(),m_fileNames);
            m_listView.setAdapter(adapterReplay);
        }

        //查看更多
        TextView tvCheckMore = (TextView)view.findViewById(R.id.tv_check_out_more);
        tvCheckMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MaLocalVideoActivity.class);
                startActivity(intent);
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        m_gvCh.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉GridView选中时的黄色背景
        // Runs on every resume, so a count changed through setChs is picked up here, and the
        // adapter is rebuilt with it.
        changeGridView();
        m_context = getContext();
        m_adapterCh = new AdapterCh(m_context, m_s32ChCnt);
        // gridview的事件处理
        m_gvCh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int s32Position,
                                    long id) {
                m_s32ChSelect = s32Position;// 通道选中
                // The position becomes the message's what value, e.g. tapping the third cell sends
                // 2.
                m_handlerCh.sendEmptyMessage(s32Position);
            }
        });
        m_gvCh.setAdapter(m_adapterCh);
        // Re-applies a selection that was stored while no adapter existed.
        setSelectCh(m_s32ChSelect);
        super.onResume();
    }

    public void setChs(int s32ChCnt) {
        m_s32ChCnt = s32ChCnt;
    }

    public void setSelectCh(int s32ChSelect) {
        m_s32ChSelect = s32ChSelect;
        if (m_adapterCh != null) {
            m_adapterCh.setSelect(m_s32ChSelect);// 点击是件处理
            m_adapterCh.notifyDataSetChanged();
        }
    }

    /**
     * 设置选中通道
     */
    public void setSelectChView(int s32ChSelect) {
        // Unlike setSelectCh, this skips the adapter refresh when the index is unchanged.
        if (m_s32ChSelect != s32ChSelect) {
            m_s32ChSelect = s32ChSelect;
            if (m_adapterCh != null) {
                m_adapterCh.setSelect(s32ChSelect);// 点击是件处理
                m_adapterCh.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置通道gridview参数
     */
    private void changeGridView() {
        int s32ChWidth = dip2px(getContext(), 100);
        int s32ItemPaddingH = dip2px(getContext(), 1);

        // The width fits every cell in one row. With 4 channels at density 2.0: 4 × (200 + 2) =
        // 808 px.
        int s32GridviewWidth = m_s32ChCnt * (s32ChWidth + s32ItemPaddingH);// 设置GridView总的宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(s32GridviewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        m_gvCh.setLayoutParams(params);
        m_gvCh.setColumnWidth(s32ChWidth);// 设置列表项宽
        m_gvCh.setHorizontalSpacing(s32ItemPaddingH);// 设置列表项的间距
        m_gvCh.setStretchMode(GridView.NO_STRETCH);
        // One column per channel keeps the whole grid in a single row.
        m_gvCh.setNumColumns(m_s32ChCnt); // 设置列数量=列表集合数
    }

    private int dip2px(Context context, float s32Dp) {
        float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 1 dp at density 1.5
        // gives 2.0 → 2, and 100 dp gives 150.5 → 150.
        return (int) (s32Dp * scale + 0.5f);
    }
}
