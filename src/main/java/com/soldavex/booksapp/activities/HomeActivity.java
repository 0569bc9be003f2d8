/*
 * Shows the home layout and puts a BookIndexPageFragment into its container, which holds the home
 * list and its behaviour.
 */
package com.soldavex.booksapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldavex.booksapp.fragments.home.BookIndexPageFragment;

import islamicbooks.otomankhilafat.R;

/** The launcher: holds the home list. */
public class HomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // A non-null bundle means the activity is being recreated, and the fragment manager
        // restores the fragment already added; adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new BookIndexPageFragment()).commit();
        }
    }
}
