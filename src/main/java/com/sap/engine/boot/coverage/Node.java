package com.sap.engine.boot.coverage;

import com.sap.engine.boot.ModificationFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Node implements Serializable, Cloneable {

    // constants
    private final String CLASS_SEPARATOR =".";
    private static final int UNKNOWN  = -1;
    private static final Node NULL = null;

    private static final byte NONE    = 0x00;
    private static final byte PACKAGE = 0x01;
    private static final byte CLASS   = 0x02;
    private static final byte METHOD  = 0x04;
    private long executes = 0;
    private byte type = NONE;

    private static int indexer = 0; // for assigning internal ids

    // variables for class members
    private String name = null;
    private ArrayList nodes = null;
    private int identity = -1;

    public Node() {
        init();
    }

    public Node(String name, byte type) {
        this.name = name;
        this.type = type;
        init();
    }
    
    public Node(String name, byte type, int identity) {
        this.identity = identity; 
        this.type = type;
        this.name = name;
    }
    
    public int getIdentity() {
        return this.identity;
    }
    
    private void init() {
        nodes = new ArrayList();
    }

    public String getName() {
        return this.name;
    }

    public byte getType() {
        return this.type;
    }
    
    public void increase() {
        this.executes++;
    }
    
    public long getExecuteCounter() {
        return this.executes;
    }

    public int getTreeSize() {
        return this.indexer;
    }
    
    private int addMethod(String method) {
        int size = nodes.size();
        Node node = null;
        int i = 0;
        for (i = 0; i < size; i++) {
            node = (Node)nodes.get(i);
            if (node.getName().equals(method)) {
                return node.identity;
            }
        }
        node = new Node(method, METHOD, this.indexer);
        nodes.add(node);
        ModificationFactory.nodes.add(node);
        return (this.indexer++);
    }

    public int add(String search, String method) {
        int size = nodes.size();
        byte searchType = 0;
        Node node = null;
        int i = 0;
        String title = "";
        String nextSearch = "";
        if ( search.indexOf(CLASS_SEPARATOR) > 0) {
            searchType = PACKAGE;
            title = search.substring( 0, search.indexOf(CLASS_SEPARATOR) );
            nextSearch = search.substring( search.indexOf(CLASS_SEPARATOR)+1 );
        } else {
            searchType = CLASS;
            title = search;
            nextSearch = "";
        }
        switch (searchType) {
            case PACKAGE:
                for (i = 0; i < size; i++) {
                    node = (Node)nodes.get(i);
                    if ( node.getName().equals(title) && (node.getType() == PACKAGE) ) {
                        return node.add(nextSearch, method);
                    }
                }
                node = new Node(title, PACKAGE);
                nodes.add(node);
                return node.add(nextSearch, method);
            case CLASS:
                for (i = 0; i < size; i++) {
                    node = (Node)nodes.get(i);
                    if ( node.getName().equals(title) && (node.getType() == CLASS) ) {
                        return node.addMethod(method);
                    }
                }
                node = new Node(title, CLASS);
                nodes.add(node);
                return node.addMethod(method);
        }
        return -1;
    }
    
    private int addMethodItem(String method, long count) {
        int size = nodes.size();
        Node node = null;
        int i = 0;
        long currentCount = 0l;
        for (i = 0; i < size; i++) {
            node = (Node)nodes.get(i);
            if (node.getName().equals(method)) {
                currentCount = node.executes;
                if (currentCount <= (currentCount + count)) {
                    node.executes += count;
                }
                else {
                    node.executes = Long.MAX_VALUE;
                }
                return node.identity;
            }
        }
        node = new Node(method, METHOD, this.indexer);
        node.executes = count;
        nodes.add(node);
        ModificationFactory.nodes.add(node);
        return (this.indexer++);
    }    
    
    public int addItem(String search, String method, long count) {
        int size = nodes.size();
        byte searchType = 0;
        Node node = null;
        int i = 0;
        String title = "";
        String nextSearch = "";
        if ( search.indexOf(CLASS_SEPARATOR) > 0) {
            searchType = PACKAGE;
            title = search.substring( 0, search.indexOf(CLASS_SEPARATOR) );
            nextSearch = search.substring( search.indexOf(CLASS_SEPARATOR)+1 );
        } else {
            searchType = CLASS;
            title = search;
            nextSearch = "";
        }
        switch (searchType) {
            case PACKAGE:
                for (i = 0; i < size; i++) {
                    node = (Node)nodes.get(i);
                    if ( node.getName().equals(title) && (node.getType() == PACKAGE) ) {
                        return node.addItem(nextSearch, method, count);
                    }
                }
                node = new Node(title, PACKAGE);
                nodes.add(node);
                return node.addItem(nextSearch, method, count);
            case CLASS:
                for (i = 0; i < size; i++) {
                    node = (Node)nodes.get(i);
                    if ( node.getName().equals(title) && (node.getType() == CLASS) ) {
                        return node.addMethodItem(method, count);
                    }
                }
                node = new Node(title, CLASS);
                nodes.add(node);
                return node.addMethodItem(method, count);
        }
        return -1;
    }
    
    private int findMethod(String method) {
        int size = nodes.size();
        Node node = null;
        int i = 0;
        for (i = 0; i < size; i++) {
            node = (Node)nodes.get(i);
            if (node.getName().equals(method)) {
                return node.getIdentity();
            }
        }
        return -1;
    }

    public int find(String search, String method) {
        int size = nodes.size();
        byte searchType = 0;
        Node node = null;
        int i = 0;
        String title = "";
        String nextSearch = "";
        if ( search.indexOf(CLASS_SEPARATOR) > 0) {
            searchType = PACKAGE;
            title = search.substring( 0, search.indexOf(CLASS_SEPARATOR) );
            nextSearch = search.substring( search.indexOf(CLASS_SEPARATOR)+1 );
        } else {
            searchType = CLASS;
            title = search;
            nextSearch = "";
        }
        switch (searchType) {
            case PACKAGE:
                for (i = 0; i < size; i++) {
                    node = (Node)nodes.get(i);
                    if ( node.getName().equals(title) && (node.getType() == PACKAGE) ) {
                        return node.find(nextSearch, method);
                    }
                }
                break;
            case CLASS:
                for (i = 0; i < size; i++) {
                    node = (Node)nodes.get(i);
                    if ( node.getName().equals(title) && (node.getType() == CLASS) ) {
                        return node.findMethod(method);
                    }
                }
                break;
        }
        return -1;
    }
    
    private Node getNodeMethod(String method) {
        int size = nodes.size();
        Node node = null;
        int i = 0;
        for (i = 0; i < size; i++) {
            node = (Node)nodes.get(i);
            if (node.getName().equals(method)) {
                return node;
            }
        }
        return NULL;
    }
    
    public Node getNode(String search, String method)  {
        int size = nodes.size();
        byte searchType = 0;
        Node node = null;
        int i = 0;
        String title = "";
        String nextSearch = "";
        if ( search.indexOf(CLASS_SEPARATOR) > 0) {
            searchType = PACKAGE;
            title = search.substring( 0, search.indexOf(CLASS_SEPARATOR) );
            nextSearch = search.substring( search.indexOf(CLASS_SEPARATOR)+1 );
        } else {
            searchType = CLASS;
            title = search;
            nextSearch = "";
        }
        switch (searchType) {
            case PACKAGE:
                for (i = 0; i < size; i++) {
                    node = (Node)nodes.get(i);
                    if ( node.getName().equals(title) && (node.getType() == PACKAGE) ) {
                        return node.getNode(nextSearch, method);
                    }
                }
                break;
            case CLASS:
                for (i = 0; i < size; i++) {
                    node = (Node)nodes.get(i);
                    if ( node.getName().equals(title) && (node.getType() == CLASS) ) {
                        return node.getNodeMethod(method);
                    }
                }
                break;
        }
        return NULL; // could not find
    }
    
    public String toXml() {
        String xml = "";
        int size = 0;
        if (type != METHOD) {
            size = nodes.size();
        }
        switch (type) {
            case NONE:
                xml = "<document>\r\n";
                break;
            case PACKAGE:
                xml = "<package size=\"" + size + "\" name=\"" + name + "\">\r\n";
                break;
            case CLASS:
                xml = "<class size=\"" + size + "\" name=\"" + name + "\">\r\n";                
                break;  
            case METHOD:
                xml = "<method name=\"" + name + "\" id=\"" + identity + "\">" + executes + "</method>\r\n";
                break;
        }
        if (type != METHOD) {
            for (int i = 0; i < size; i++) {
                xml += ((Node)nodes.get(i)).toXml();
            }
        }
        switch (type) {
            case NONE:
                xml += "</document>\r\n";
                break;
            case PACKAGE:
                xml += "</package>\r\n";
                break;
            case CLASS:
                xml += "</class>\r\n";                
                break;
        }
        return xml;  
    }
    
    public void reset() {
        int size = 0;
        if (type != METHOD) { 
            size = nodes.size();
            for (int i = 0; i < size; i++) {
                ((Node)nodes.get(i)).reset();
            }
            return;
        }
        this.executes = 0;
    }

    public void toTxtFormat(OutputStream out) throws Exception {
        int size = 0;
        Node node = null;

        size = nodes.size();

        for (int i = 0; i < size; i++) {
            node = (Node)nodes.get(i);
            if (node.getType() != METHOD) {
                node.toTxtFormat(out, node.getName());
            } else {
                out.write(
                    (":" + node.getName() + ":" + node.getExecuteCounter() + "\r\n").getBytes()
                );
            }
        }
    }

    private void toTxtFormat(OutputStream out, String path) throws Exception {
        int size = 0;
        Node node = null;

        size = nodes.size();

        for (int i = 0; i < size; i++) {
            node = (Node) nodes.get(i);
            if (node.getType() != METHOD) {
                node.toTxtFormat(out, path + CLASS_SEPARATOR + node.getName());
            } else {
                out.write(
                        (path + ":" + node.getName() + ":" + node.getExecuteCounter() + "\r\n").getBytes()
                );
            }
        }
    }

    
    public void load(InputStream in) throws Exception {
        LineNumberReader reader = null;
        String line = null;
        reader = new LineNumberReader(new InputStreamReader(in));
        StringTokenizer lineTokenizer = null;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0)
            {
                lineTokenizer = new StringTokenizer(line, ":");
                this.add( lineTokenizer.nextToken(), lineTokenizer.nextToken() );
                lineTokenizer = null;
            }
        }
        if (reader != null) {
            reader.close();
        }
        return;
    }
    
    public void merge(InputStream in) throws Exception {
        LineNumberReader reader = null;
        String line = null;
        reader = new LineNumberReader(new InputStreamReader(in));
        StringTokenizer lineTokenizer = null;
        String packageName = null;
        String methodName = null;
        String counts = null;
        long count = 0;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0)
            {
                lineTokenizer = new StringTokenizer(line, ":");
                packageName = lineTokenizer.nextToken();
                methodName = lineTokenizer.nextToken();
                counts = lineTokenizer.nextToken();
                count = 0;
                try {
                    count = Long.parseLong(counts);
                }
                catch (NumberFormatException nfE) {
                    count = Long.MAX_VALUE;
                }
                this.addItem( packageName, methodName, count );
                lineTokenizer = null;
            }
        }
        if (reader != null) {
            reader.close();
        }
        return;
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
