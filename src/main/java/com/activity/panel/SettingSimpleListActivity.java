/*
 * Shows a single-choice list of the strings passed in STRING_LIST, marks the SEL_ITEM_POS entry
 * and returns the tapped index to the caller. A tap finishes with result -1 and a PARA extra of
 * TYP,0| followed by the position. The back button finishes with result 0 and no PARA.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.struct.StructEditItem;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingSimpleListActivity extends MaBaseActivity
{
    private ListView m_lvList;

    private String m_strTitle;

    private int m_s32SelectedPos;

    private String[] m_arraySelectors;

    private List<StructEditItem> m_listEditItem;

    private AdapterSimpleEdit m_simpleTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        Intent intent = getIntent();

        m_strTitle = intent.getStringExtra("TITLE");
        m_s32SelectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);

        setTitle(m_strTitle);

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);

        m_listEditItem = new ArrayList<StructEditItem>();
        // A missing STRING_LIST leaves the list empty.
        m_arraySelectors = intent.getStringArrayExtra("STRING_LIST");
        if (m_arraySelectors != null)
        {
            for (int i = 0; i < m_arraySelectors.length; i++)
            {
                StructEditItem structEditItem = new StructEditItem(m_arraySelectors[i], "", 8);
                m_listEditItem.add(structEditItem);
            }
        }

        // The selection is marked only when the position lies inside the array.
        if (m_arraySelectors != null && m_s32SelectedPos < m_arraySelectors.length)
        {
            m_listEditItem.get(m_s32SelectedPos).setSelected(true);
        }

        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listEditItem);
        m_lvList.setAdapter(m_simpleTextAdapter);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // For example, tapping the third entry returns TYP,0|2.
                intent.putExtra("PARA", "TYP,0|" + position);
                setResult(-1, intent);
                finish();
            }

        });

        // 监听返回按钮
        ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                setResult(0, intent);
                finish();

            }
        });
    }

    @Override
    protected void onResume()
    {
        // Scrolls the list so the preselected entry is visible each time the screen resumes.
        if (m_arraySelectors != null && m_s32SelectedPos < m_arraySelectors.length)
        {
            m_lvList.requestFocus();
            m_lvList.setSelection(m_s32SelectedPos);
        }
        super.onResume();
    }

}
