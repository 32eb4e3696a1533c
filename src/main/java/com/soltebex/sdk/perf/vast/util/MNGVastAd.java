/*
 * Wraps one Ad element and parses its sequence attribute. It builds an inline model from an InLine
 * child or, failing that, a wrapper model from a Wrapper child. If both children exist only InLine
 * is used, and if neither exists both getters return null.
 */
package com.soltebex.sdk.perf.vast.util;

import android.text.TextUtils;

import org.w3c.dom.Node;

public class MNGVastAd extends VastNode {

    private VastInlineAd inLine;
    private VastWrapperAd wrapper;
    private int sequence;

    public MNGVastAd(Node node) {
        super(node);
        // Runs after super(node) because parseSequence reads the inherited node field, not the
        // parameter.
        this.sequence = parseSequence();
        Node inLineNode = findChild(node, "InLine");
        Node wrapperNode = findChild(node, "Wrapper");

        if (inLineNode != null){
            inLine = new VastInlineAd(inLineNode);
        }else if(wrapperNode != null){
            wrapper = new VastWrapperAd(wrapperNode);
        }
    }

    private int parseSequence() {
        int result = 0;
        String sequence = getAttribute(node, "sequence");
        // An absent, empty or non-integer value such as "abc" or "2.5" leaves the result at 0.
        if(!TextUtils.isEmpty(sequence)){
            try{
                result = Integer.parseInt(sequence);
            }catch(NumberFormatException e){
                // Ignore
            }
        }
        return result;
    }

    public VastInlineAd getInLine() {
        return inLine;
    }

    public VastWrapperAd getWrapper() {
        return wrapper;
    }

    public boolean hasInLine(){
        return inLine != null;
    }

    public boolean hasWrapper(){
        return wrapper != null;
    }

    public boolean isFirstAd() {
        // Sequence 0, which covers missing or unparsable values, and 1 both count as first; 2 does
        // not.
        return sequence <= 1;
    }
}
