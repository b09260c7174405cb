/*
 * Parses a policy string of brace-enclosed entries such as "{action=x scheme=y}{package=z}" into
 * one lower-cased key-value map per entry, and reports whether an intent or package name matches
 * any entry. Within an entry a missing key matches anything, and values are compared ignoring
 * case.
 */
package com.pelvaro.APIContainment.helper;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenInFilter {
	private List mFilter;
	private static String ACTION = "action";
	private static String SCHEME = "scheme";
	private static String PACKAGE = "package";
	public OpenInFilter(String aIntentLines)
	{
		// tokenize aIntentLines to individual intents as a list
		List l = getIntents(aIntentLines);
		// tokenize an intent to key-value pairs, and create a list of maps with the said k-v pairs
		mFilter = createIntentFilter(l);
	}
	private List createIntentFilter(List aIntentsList)
	{
		// Iterate through the given list and tokenize each intent into action/scheme/package pairs;
		// each intent becomes one Map in the returned list.
		Map<String,String> map;
		List result = new ArrayList();
		for(Iterator i=aIntentsList.iterator();i.hasNext();)
		{
			String theOneIntent=(String)i.next();
			map = new HashMap<String,String>();
			// Only the action, scheme and package keys are kept, and a later duplicate key
			// replaces the earlier one; an entry with none of them yields an empty map, which
			// contains then matches against every intent.
			Pattern keyValue = Pattern.compile("\\s*(action|scheme|package)\\s*=\\s*(\\S+)");
			Matcher matcher;
			matcher = keyValue.matcher(theOneIntent);
			while(matcher.find())
			{
				map.put(matcher.group(1),matcher.group(2));
				Log.d("OpenInFilter",matcher.group(1) + "="+matcher.group(2));
			}
			result.add(map);
		}
		return result;
	}
	private List getIntents(String aIntentLines)
	{
		// bind to the {..}
		Pattern searchPattern = Pattern.compile("((\\{(.*?)\\}\\s*\\{)|(\\{(.*)\\}\\s*$))");
		Matcher m = searchPattern.matcher(aIntentLines);
		int pos = 0;	// index to search from
		String x;
		List groups = new ArrayList();
		if(m != null)
		{
			while(m.find(pos))
			{
				pos = m.end();
				x = m.group(1);
				// For "{a}{b}", the first match is "{a}{" through the lazy alternative, so "a" is
				// added and pos steps back one to the second brace; the next search falls to the
				// end-anchored alternative, adds "b" and stops.
				if(x!=null && x.endsWith("{"))
				{
					if(m.group(3) != null)
					{
						groups.add(m.group(3).toLowerCase());
					}
					--pos;
					continue;
				}
				if(m.group(5)!=null)
				{
					groups.add(m.group(5).toLowerCase());
					break;
				}
			}
		}
		return groups;
	}
	public boolean contains(Intent aIntent)
	{
		if(mFilter == null || mFilter.isEmpty())
		{
			return false;
		}
		String action;
		String scheme;
		String packageName;
		String actionStr;
		String schemeStr;
		String packageStr;
		Map m;

		for(Iterator i = mFilter.iterator(); i.hasNext(); )
		{
			m = (Map) i.next();
			actionStr = (String)m.get(ACTION);
			action = aIntent.getAction();
			if(actionStr == null || (actionStr!=null && actionStr.equalsIgnoreCase(action)))
			{
				schemeStr = (String)m.get(SCHEME);
				scheme = aIntent.getScheme();
				if(schemeStr == null || (schemeStr!=null && schemeStr.equalsIgnoreCase(scheme)))
				{
					packageStr = (String) m.get(PACKAGE);
					packageName = aIntent.getPackage();
					// With no explicit package, the package of the target component is used; if
					// both are absent, only entries without a package key can match.
					if(packageName == null && aIntent.getComponent() != null)
					{
						packageName = aIntent.getComponent().getPackageName();
					}
					if(packageStr==null || packageStr.equalsIgnoreCase(packageName))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	public boolean contains(String aPackageName)
	{
		if(mFilter == null || mFilter.isEmpty())
		{
			return false;
		}
		// The built intent carries no action or scheme, so only entries that set neither key can
		// match the package name.
		Intent i = new Intent();
		i.setPackage(aPackageName);
		return contains(i);
	}
}
