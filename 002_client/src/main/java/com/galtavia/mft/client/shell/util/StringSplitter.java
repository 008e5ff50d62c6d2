package com.galtavia.mft.client.shell.util;

import java.util.Vector;

public final class StringSplitter extends Vector<String> {
    public StringSplitter(String source, String splitstr, String encapsulator, boolean allowzerolen) {
        super(); // initialise Vector

        boolean notended=true;
        int begin=0;
        int end=0;
        int p,t;
        String toadd;

        // Text enclosed by encapsulator characters is kept together in one token,
        // even when it contains splitstr.

        while (notended) {
            end = source.indexOf(splitstr,begin);
            if (end==-1) {
                toadd = source.substring(begin);
                notended=false;
            } else {
                toadd = source.substring(begin,end);
            }

            // With no encapsulator, pbrk gives -1, so p becomes begin-1 and the test fails; for
            // example, begin=5 gives p=4.
            if ((p=(begin+pbrk(toadd,encapsulator)))>=begin) {
                // The token opens with an encapsulator, so drop it and keep everything up to the
                // next encapsulator, separators included.
                if (p==begin) {
                    begin++;
                    toadd = source.substring(begin);
                    if ((end=pbrk(toadd,encapsulator))!=-1) {
                        toadd = toadd.substring(0,end);
                        end = begin+end;
                        // Text after the closing encapsulator, up to the next separator, joins
                        // the token.
                        int next = source.indexOf(splitstr,end);
                        toadd = toadd + source.substring(end+1, next==-1 ? source.length() : next);
                        notended = notended && next!=-1;
                        end = next==-1 ? source.length() : next;
                    } else {
                        // With no closing encapsulator the token runs to the end of the source.
                        notended=false;
                    }
                } else {
                    // The encapsulator is inside the token, so join the text before it, the
                    // enclosed text and the rest up to the next separator, dropping both
                    // encapsulators.
                    t=p+1+pbrk(source.substring(p+1),encapsulator);
                    if (t==p) {
                        // With no closing encapsulator the enclosed text runs to the end.
                        t=source.length();
                    }
                    String encapsu = source.substring(p+1,t);
                    end = source.indexOf(splitstr,t);
                    if (end==-1) {
                        // No separator follows, so the rest of the source ends this last token.
                        end=t;
                        toadd = source.substring(begin,p)+encapsu+source.substring(Math.min(t+1,source.length()));
                        notended=false;
                    } else {
                        String endofencap = source.substring(t+1,end);
                        toadd = source.substring(begin,p)+encapsu+endofencap;
                    }
                }
            }

            add(toadd);

            if (notended) {
                if (allowzerolen) {
                    begin = end + splitstr.length();
                } else {
                    // Skip runs of separators so no empty tokens are added; separators running to
                    // the end stop the loop.
                    for (begin=end+splitstr.length();source.startsWith(splitstr,begin);begin+=splitstr.length()) {}
                    if (begin>=source.length()) {
                        notended=false;
                    }
                }
            }
        }
    }

    public StringSplitter(String source, String splitstr) {
        this(source,splitstr,null,true);
    }

    public int pbrk(String source, String chars) {
        if (chars==null) {
            return -1;  // no encapsulators to look for
        }

        int p;
        byte[] cc = chars.getBytes();
        for (int f=0;f<cc.length;f++) {
            if ((p=source.indexOf(cc[f]))!=-1) {
                return p;
            }
        }
        return -1;
    }
}
