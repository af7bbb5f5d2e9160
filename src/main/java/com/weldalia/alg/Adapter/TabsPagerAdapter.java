/*
 * Supplies a ViewPager with fragments and their tab titles. getItem maps positions 0 to 3 to
 * FreshFragment, CompletedFragment, PandingFragment and RepeatFragment through their createObj
 * factories and returns null for any other position. getCount returns the tab count given to the
 * constructor unchecked, so a count above four leaves getItem returning null for the extra
 * positions, and getPageTitle indexes the titles array directly.
 */
package com.weldalia.alg.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldalia.alg.Fragment.CompletedFragment;
import com.weldalia.alg.Fragment.FreshFragment;
import com.weldalia.alg.Fragment.PandingFragment;
import com.weldalia.alg.Fragment.RepeatFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter
{	
	CharSequence Titles[];
    int NumbOfTabs;
    int img[];

    public TabsPagerAdapter(FragmentManager fm,CharSequence[] mTitles, int mNumbOfTabsumb, int imageResid[]) 
    {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
        this.img=imageResid;
    }
 
    @Override
    public Fragment getItem(int position) 
    {	Fragment logfragment = null;
      if (position==0)
      {

    	 logfragment=FreshFragment.createObj();
   }
   else if(position==1)
   {
       logfragment=CompletedFragment.createObj();
   }
      else if(position==2)
      {
    	  logfragment=PandingFragment.createObj();
    	 
      }
      else if(position==3)
      {
    	  logfragment=RepeatFragment.createObj();
       }
        return logfragment;
    }
 
  
    @Override
    public CharSequence getPageTitle(int position) 
    {
      
     // There is no bounds check: a position past the end of the titles array throws
     // ArrayIndexOutOfBoundsException.
     return Titles[position];
   }
 
  
    @Override
    public int getCount() 
    {
        return NumbOfTabs;
    }
}
