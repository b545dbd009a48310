/*
 * Binds a list of history entries to rows that show a formatted date and HTML content, with links
 * drawn without an underline. The list is supplied through setItems, which swaps the reference and
 * redraws every row. Items start out null, so setItems has to run before the RecyclerView asks for
 * the count.
 */
package core.pelviria.content_library.content_card;

import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import miraro.pelviria.R;

public class Adapter_History extends RecyclerView.Adapter
{
    /**
     * Elements are cast to HistoryItem when bound.
     */
    private ArrayList items;

    public class HistoryHolder extends RecyclerView.ViewHolder
    {
        TextView dateText;
        TextView contentText;

        public HistoryHolder(View v)
        {
            super(v);
            dateText = (TextView) v.findViewById(R.id.history_date);
            contentText = (TextView) v.findViewById(R.id.history_content);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((HistoryHolder)holder, position);
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new HistoryHolder(v);
    }

    public void bindItem(HistoryHolder holder, int position)
    {
        AppUtils.setHtmlText(holder.contentText, ((HistoryItem)items.get(position)).getText());
        // The text set from HTML is read back as a plain string and parsed again, giving a
        // Spannable whose URLSpans can be restyled before it is set a second time.
        Spannable html = (Spannable) Html.fromHtml(holder.contentText.getText().toString());
        // Links are shown without an underline
        for (URLSpan span : html.getSpans(0, html.length(), URLSpan.class)) {
            UnderlineSpan noUnderline = new UnderlineSpan() {
                @Override public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            };
            // Each added span covers exactly its link's range, and the override turns underlining
            // off when that range is drawn.
            html.setSpan(noUnderline, html.getSpanStart(span), html.getSpanEnd(span), 0);
        }
        holder.contentText.setText(html);
        holder.dateText.setText(DateUtils.formatDate(((HistoryItem)items.get(position)).getDate()));
    }

    public void setItems(ArrayList items)
    {
        this.items = items;
        notifyDataSetChanged();
    }
}
