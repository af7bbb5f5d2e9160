/*
 * Supplies a ViewPager with MobileFragment, DthFragment and PostPaidFragment at positions 0 to 2,
 * with titles taken from the array given to the constructor. Positions beyond 2 get null from
 * getItem, and getCount returns the caller's tab count unchecked.
 */
package com.weldalia.alg.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldalia.alg.Fragment.DthFragment;
import com.weldalia.alg.Fragment.MobileFragment;
import com.weldalia.alg.Fragment.PostPaidFragment;

public class TabsPagerAdapterWallet extends FragmentPagerAdapter
{	
	CharSequence Titles[];
    int NumbOfTabs;
    

    public TabsPagerAdapterWallet(FragmentManager fm,CharSequence[] mTitles, int mNumbOfTabsumb) 
    {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
      
    }
 
    @Override
    public Fragment getItem(int position) 
    {	Fragment logfragment = null;
      if (position==0)
      {

    	 logfragment=new MobileFragment();
   }
   else if(position==1)
   {
       logfragment=new DthFragment();
   }
      else if(position==2)
      {
    	  logfragment=new PostPaidFragment();
    	 
      }
        return logfragment;
    }
 
  
    @Override
    public CharSequence getPageTitle(int position) 
    {
      
     // Titles are indexed directly, so the array needs at least NumbOfTabs entries.
     return Titles[position];
   }
 
  
    @Override
    public int getCount() 
    {
        return NumbOfTabs;
    }
}
