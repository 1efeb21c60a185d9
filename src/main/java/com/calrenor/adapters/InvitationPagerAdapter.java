/*
 * Pages through InvitationResponse items, one AccountInvitationFragment per position, each built
 * fresh from the item at that index.
 */
package com.calrenor.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.ui.AccountInvitationFragment;

import java.util.List;

public class InvitationPagerAdapter extends FragmentStatePagerAdapter {

    List<InvitationResponse> invitations;

    public InvitationPagerAdapter(FragmentManager fm, List<InvitationResponse> invitations) {
        super(fm);
        this.invitations = invitations;
    }

    @Override
    public int getCount() {
        return invitations.size();
    }

    @Override
    public Fragment getItem(int position) {
        return AccountInvitationFragment.newInstance(invitations.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every fragment makes the pager rebuild all pages on
        // notifyDataSetChanged, so list changes become visible.
        return POSITION_NONE;
    }


}
