package com.renneza.mobile.traintime.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one map per <row>, taking cell text by position: 0 id, 1 name, 2 address, 4 worktime, 5
 * poscount. Position 3 and anything after 5 are read but dropped.
 */
public class SellPosHandler extends DefaultHandler {
	private List<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>(); 
	private HashMap<String,String> row;
	private String tagName;
	private int index=0;

	public List<HashMap<String, String>> getList() {
		return list;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// index counts characters() calls while the last started element is "cell", not cells.
		// Text split across calls, or whitespace after a cell closes, moves every later position.
		if("cell".equals(tagName)){
			System.out.println("----"+index+":::"+new String(ch,start,length)+"]");
			if(index==0)
				row.put("id", new String(ch,start,length));
			if(index==1){
				row.put("name", new String(ch,start,length).trim().replaceAll("\n", ""));
				System.out.println(new String(ch,start,length)+"]");
			}
			
			if(index==2){
				String rep=new String(ch,start,length).trim();
				// Keeps only the text before the first "http" and removes every '^'.
				row.put("address",rep.split("http")[0].replaceAll("\\^", ""));
			}
			if(index==4)
				row.put("worktime", "营业时间："+new String(ch,start,length).trim());
			if(index==5)
				row.put("poscount", new String(ch,start,length));
			index++;
		}
		
		
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		if("row".equals(localName)){
			list.add(row);
			// Resets so the next row's first cell maps to id again.
			index=0;
		}
		
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		tagName= localName; 
		if("row".equals(tagName)){
			row=new HashMap<String, String>();
		}
		
		
	}


}
