/*
 * Binds a list of BookModel rows to book_item views. Each row shows the chapter name, and shows a
 * downloading mark only when its book_id equals GlobalVariable.downloadFileID. A tap hands the
 * row's book and its current position to the listener the owner supplied.
 */
package com.soldavex.booksapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.BookModel;

import islamicbooks.otomankhilafat.R;

import java.util.ArrayList;

/** The home list's rows: a chapter name, marked while that chapter downloads. */
public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(BookModel item, int position);
    }

    /**
     * The list is kept as given, not copied, so changes to it show only after the adapter is
     * notified.
     */
    private final ArrayList<BookModel> books;
    private final OnItemClickListener listener;

    public BooksAdapter(ArrayList<BookModel> books, OnItemClickListener listener) {
        this.books = books;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BookModel book = books.get(position);
        holder.name.setText(book.book_name);
        // The mark is decided at bind time, so a new downloadFileID shows only after rows are
        // bound again. With the default "-1", no row matches unless a book's id is "-1". book_id
        // must not be null here.
        holder.downloading.setVisibility(book.book_id.equals(GlobalVariable.downloadFileID) ? View.VISIBLE : View.GONE);
        // The book is captured at bind time, but the position is read at tap time; it is
        // RecyclerView.NO_POSITION if the row has left the adapter.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(book, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, downloading;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.chapter_name);
            downloading = itemView.findViewById(R.id.downloading);
        }
    }
}
