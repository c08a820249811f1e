/*
 * Debug panel that pages through the communication log list held by NorroViaManager, ten entries
 * per page, in a ListView with a pager row above it. The adapter reads logs straight from that
 * shared list by absolute index (pageIndex times pageSize plus row position), and the pager
 * buttons and row binding recompute the page count from the list's current size. Row expansion is
 * remembered per absolute index in expandedStates, so it survives page changes and view recycling.
 * createView must run before refresh has any effect, and later calls to createView return the
 * first view built.
 */
package cn.norrovia.module.modulecheck.debug;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

public class LogListPanel extends ActivityPanel {
    private View rootView;
    private Button firstPageButton, prevPageButton, jumpButton, nextPageButton, lastPageButton;
    private EditText pageInput;
    private TextView pageCountText;

    private ListView listView;
    private LogAdapter adapter;

    /**
     * Keyed by absolute log index, not row position: row 3 on page index 2 with page size 10 is
     * key 23. Entries are never removed, so a key keeps its state even if the log list changes
     * underneath it.
     */
    private Map<Integer, Boolean> expandedStates = new HashMap<>();

    @Override
    public View createView(final Activity activity) {
        // The view tree is built once and cached, so later calls hand back the same views and
        // listeners.
        if (rootView != null) {
            return rootView;
        }

        LinearLayout contentLayout = ViewFactory.createContentLayout(activity);

        Button closeButton = ViewFactory.createSizedButton(activity, "关闭", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(rootView);
            }
        });
        contentLayout.addView(closeButton);

        listView = new ListView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adapter = new LogAdapter(activity);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder set in getView; a row without one ignores the click.
                Object tag = view.getTag();
                if (tag == null) {
                    return;
                }
                LogAdapter.ViewHolder holder = (LogAdapter.ViewHolder) tag;
                int maxLines = holder.dataText.getMaxLines();
                // A limit of 1 means collapsed and anything else counts as expanded; 9999 lines
                // acts as no practical limit.
                if (maxLines == 1) {
                    // 展开
                    holder.dataText.setMaxLines(9999);
                    expandedStates.put(adapter.getPageIndex() * adapter.getPageSize() + position, true);
                } else {
                    // 折叠
                    holder.dataText.setMaxLines(1);
                    expandedStates.put(adapter.getPageIndex() * adapter.getPageSize() + position, false);
                }
            }
        });

        LinearLayout pagerLayout = ViewFactory.createRowLayout(activity);
        firstPageButton = ViewFactory.createButton(activity, "首页");
        prevPageButton = ViewFactory.createButton(activity, "上页");
        pageInput = ViewFactory.createEditText(activity, "分页", 1.0F, true);
        jumpButton = ViewFactory.createButton(activity, "跳转");
        nextPageButton = ViewFactory.createButton(activity, "下页");
        lastPageButton = ViewFactory.createButton(activity, "尾页");

        int logCount = NorroViaManager.getCommunicationLogs().size();
        // Ceiling division: 25 logs with page size 10 give 2 full pages plus a partial one, so 3;
        // zero logs give 0 pages. getView rewrites this label whenever rows bind.
        int pageCount = logCount % adapter.getPageSize() == 0 ? logCount / adapter.getPageSize() : logCount / adapter.getPageSize() + 1;
        pageCountText = ViewFactory.createTextView(activity, String.format("共%s页", pageCount));
        pageCountText.setTextColor(Color.GREEN);

        firstPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.setPageIndex(0);
                    // The input box shows 1-based page numbers while the adapter stores a 0-based
                    // index.
                    pageInput.setText(String.format("%s", adapter.getPageIndex() + 1));
                }
            }
        });
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    int newPageIndex = adapter.getPageIndex() - 1;
                    // Index 0 is the first page, so stepping back from it only shows a toast.
                    if (newPageIndex < 0) {
                        ULTool.showToast(activity, "已经是第一页");
                        return;
                    }
                    adapter.setPageIndex(newPageIndex);
                    pageInput.setText(String.format("%s", adapter.getPageIndex() + 1));
                }
            }
        });
        pageInput.setText(String.valueOf(adapter.getPageIndex() + 1));
        pageInput.setTextColor(Color.GREEN);
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageStr = pageInput.getText().toString();
                int newPageIndex;
                try {
                    // The typed number is 1-based; text that does not parse is dropped after
                    // printing the stack trace, with no message to the user.
                    newPageIndex = Integer.parseInt(pageStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                int logCount = NorroViaManager.getCommunicationLogs().size();
                int pageCount = logCount % adapter.getPageSize() == 0 ? logCount / adapter.getPageSize() : logCount / adapter.getPageSize() + 1;
                // With no logs pageCount is 0, so every page number is rejected. The input already
                // holds the typed page, so it is not rewritten after the jump.
                if (newPageIndex < 1 || newPageIndex > pageCount) {
                    ULTool.showToast(activity, "请输入正确的页码");
                    return;
                }
                adapter.setPageIndex(newPageIndex - 1);
            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    int newPageIndex = adapter.getPageIndex();
                    int logCount = NorroViaManager.getCommunicationLogs().size();
                    int pageCount = logCount % adapter.getPageSize() == 0 ? logCount / adapter.getPageSize() : logCount / adapter.getPageSize() + 1;
                    // Compares the next index with the last valid index: with 3 pages at index 2,
                    // 3 > 2 blocks the move; with no logs, 1 > -1 blocks it too.
                    if (newPageIndex + 1 > pageCount - 1) {
                        ULTool.showToast(activity, "已经是最后一页");
                        return;
                    }
                    adapter.setPageIndex(newPageIndex + 1);
                    pageInput.setText(String.format("%s", adapter.getPageIndex() + 1));
                }
            }
        });
        lastPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    int logCount = NorroViaManager.getCommunicationLogs().size();
                    int pageCount = logCount % adapter.getPageSize() == 0 ? logCount / adapter.getPageSize() : logCount / adapter.getPageSize() + 1;
                    // 无日志时停留在第一页
                    adapter.setPageIndex(Math.max(pageCount - 1, 0));
                    pageInput.setText(String.format("%s", adapter.getPageIndex() + 1));
                }
            }
        });
        pagerLayout.addView(firstPageButton);
        pagerLayout.addView(prevPageButton);
        pagerLayout.addView(pageInput);
        pagerLayout.addView(jumpButton);
        pagerLayout.addView(nextPageButton);
        pagerLayout.addView(lastPageButton);
        pagerLayout.addView(pageCountText);

        contentLayout.addView(pagerLayout);
        // The list goes in last with MATCH_PARENT height so it fills the space below the close
        // button and pager row.
        contentLayout.addView(listView, lp);

        this.rootView = contentLayout;

        return contentLayout;
    }

    public void refresh() {
        // 刷新 列表
        if (listView != null && adapter != null) {
            // Posting to the main looper lets callers on any thread trigger the update, since
            // notifyDataSetChanged must run on the UI thread. Before createView has run, listView
            // is null and the call does nothing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Adapter over one page window of the shared log list; it keeps no copy of the logs and
     * derives its rows from the list's current size on each call.
     */
    private class LogAdapter extends BaseAdapter {
        private int pageSize = 10;
        private int pageIndex = 0;
        private Activity activity;

        public LogAdapter(Activity activity) {
            this.activity = activity;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            // Setting the current index again skips the notification; no bounds check is done, so
            // callers validate the index first.
            if (this.pageIndex == pageIndex) {
                return;
            }
            this.pageIndex = pageIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int logCount = NorroViaManager.getCommunicationLogs().size();
            // Logs left from the start of this page, capped at pageSize: 25 logs at page index 2
            // give 25 - 20 = 5 rows, while earlier pages give 10.
            int dataCount = logCount - pageIndex * pageSize;
            return dataCount >= pageSize ? pageSize : dataCount;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView reads the log entry directly by absolute index.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Holder pattern: a new row is inflated from a layout looked up by name at run time
            // and its three text views are cached in the tag, which the item click listener also
            // reads back.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ul_comunication_log_item"), null);
                holder = new ViewHolder();

                holder.timeText = convertView.findViewById(ResourceUtils.getId(activity, "ul_comunication_time"));
                holder.cmdText = convertView.findViewById(ResourceUtils.getId(activity, "ul_comunication_cmd"));
                holder.dataText = convertView.findViewById(ResourceUtils.getId(activity, "ul_comunication_data"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The page count label is refreshed on every bind, so it follows the log list as it
            // grows.
            int logCount = NorroViaManager.getCommunicationLogs().size();
            int pageCount = logCount % adapter.getPageSize() == 0 ? logCount / adapter.getPageSize() : logCount / adapter.getPageSize() + 1;
            pageCountText.setText(String.format("共%s页", pageCount));

            // Each entry is read as an object with a time string and a log object whose cmd and
            // data fields are shown; time defaults to "0" and cmd to an empty string.
            JsonObject log = NorroViaManager.getCommunicationLogs().get(getPageIndex() * getPageSize() + position).asObject();
            String timeStr = ULTool.optString(log, "time", "0");
            JsonObject messageJson = ULTool.optJsonObject(log, "log", null);
            String cmd = ULTool.optString(messageJson, "cmd", "");
            JsonValue dataJsonValue = messageJson.get("data");
            String dataStr = "";
            // Only object or array data is rendered; any other data value, or a missing one,
            // leaves the data text empty.
            if (dataJsonValue instanceof JsonObject) {
                JsonObject dataJson = dataJsonValue.asObject();
                dataStr = dataJson.toString();
            } else if (dataJsonValue instanceof JsonArray) {
                JsonArray dataJson = dataJsonValue.asArray();
                dataStr = dataJson.toString();
            }

            holder.cmdText.setText(String.format("cmd:%s", cmd));
            holder.cmdText.setTextColor(Color.RED);
            holder.timeText.setText(String.format("time:%s", timeStr));
            holder.dataText.setMaxLines(1);
            // Recycled rows keep the previous row's line limit, so the saved state is reapplied on
            // every bind; indexes with no saved state count as collapsed.
            Boolean isExpanded = expandedStates.get(getPageIndex() * getPageSize() + position);
            if (isExpanded != null && isExpanded) {
                holder.dataText.setMaxLines(9999);
            } else {
                holder.dataText.setMaxLines(1);
            }
            // Each comma becomes a comma plus newline so expanded text shows about one field per
            // line; commas inside string values are split the same way.
            holder.dataText.setText(String.format("data:%s", dataStr.replaceAll(",", ",\n")));

            return convertView;
        }

        class ViewHolder {
            TextView timeText;
            TextView cmdText;
            TextView dataText;
        }
    }
}
