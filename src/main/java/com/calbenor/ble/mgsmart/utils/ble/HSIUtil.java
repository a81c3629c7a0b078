/*
 * Converts colours between 8-bit RGB and HSL-style hue, saturation and lightness carried as 16-bit
 * values (0 to 65535). sendRGB goes from RGB to hue and saturation and only logs them. get_rgb,
 * double_get_rgb and hsl2Color go the other way and return an Android colour int. get_rgb does its
 * maths in integers scaled by base, while double_get_rgb follows the same steps in doubles, each
 * with its own copy of the piecewise hue helper.
 */
package com.calbenor.ble.mgsmart.utils.ble;

import android.graphics.Color;
import android.util.Log;

public class HSIUtil {

    /**
     * Fixed-point scale for get_rgb and Hue_2_RGB: 1.0 is represented as 10000, so one third
     * becomes 3333 and two thirds 6666 after integer division.
     */
    private static int base = 10000;


    /**
     * Computes HSL from 0-255 channels and only logs hue and saturation scaled to 0xFFFF; nothing
     * is returned. Pure red (255,0,0) gives t=1, q=0, l=0.5 and s=1, and the hue is 5+bc = 6,
     * which becomes 1.0 after dividing by 6 (a full turn, the same as 0).
     */
    public static void sendRGB(float R,float G,float B){
        float br = R/255;
        float bg = G/255;
        float bb = B/255;
        float t;
        float l,q,p;
        double s,h;
        t = Math.max(Math.max(br, bg), bb);
        q=Math.min(Math.min(br, bg), bb);
        l = (float)((t + q) / 2.0);
        // Black returns before any logging, and grey (s equal to 0) skips the hue block as well.
        if (l <= 0) {
            return;
        }

        s=t-q;
        p=t+q;
        if (s > 0) {
            float rc, gc, bc;
            // The saturation divisor switches at half lightness: max+min below it, 2-max-min above
            // it.
            s /= (l <= 0.5) ? (p) : (2.0 - t - q);
            rc = (t - br) / (t - q);
            gc = (t - bg) / (t - q);
            bc = (t - bb) / (t - q);
            // rc, gc and bc measure each channel's distance from the maximum. The branch picks a
            // sextant from which channel is the maximum and which is the minimum, leaving h
            // between 0 and 6 before the divide.
            if (br == t) {
                if (bg == q)
                    h = 5.0+bc;
                else
                    h = 1.0 - gc;
            } else if (bg == t) {
                if (bb == q)
                    h = 1.0+rc;
                else
                    h = 3.0 - bc;
            } else {
                if (br == q)
                    h = 3.0 +gc;
                else
                    h = 5.0-rc;
            }
            h /= 6;

            Log.e("sendRGB"," h="+(short)(h*0xffff)+" s="+(short)(s*0XFFFF));

        }

    }


    /**
     * Integer HSL to RGB. Example: H=0, S=0xFFFF and L=0x7FFF scale to 0, 10000 and 4999. Then
     * var_1 = 4999*20000/10000 = 9998 and var_2 = 0. Red gets 9998 and green and blue get 0, and
     * 9998*255/10000 truncates to 254, giving rgb(254,0,0).
     */
    public static int get_rgb(int iH, int iS, int iB) {

        int H=iH&0xffff;//0-65535
        int S=iS&0xffff;//0-65535 饱和度
        int L=iB&0xffff;//0-65535 亮度

        // The largest intermediate, 65535*10000, is about 655 million and stays within int range.
        H=H*base/0xffff;
        S=S*base/0xffff;
        L=L*base/0xffff;

        int R,G,B;
        if(S==0){
            R=L;
            G=L;
            B=L;
        }else{

            int var_1=0;
            if(L<base*.5){//L<0.5
                var_1=L*(base*1+S)/base;//L*(1+S)
            }else{
                var_1=L+S-S*L/base;//L+S-L*S
            }

            int var_2=2*L-var_1;
            // Red and blue sample the hue a third of a turn ahead and behind green; Hue_2_RGB
            // wraps the shifted value back into 0..base.
            R=Hue_2_RGB(var_2,var_1,H+1*base/3);//1/3=0.3333
            G=Hue_2_RGB(var_2,var_1,H);
            B=Hue_2_RGB(var_2,var_1,H-1*base/3);

        }


        R=R*255/base;
        G=G*255/base;
        B=B*255/base;

        Log.e("get_rgb","RGB:"+(short)R+" "+(short)G+" "+(short)B);
        return Color.rgb((short)R,(short)G,(short)B);
    }


    /**
     * Piecewise-linear channel ramp on the 0..base hue scale: it rises from v1 to v2 over the
     * first sixth, stays at v2 up to one half, falls back to v1 by two thirds, then stays at v1.
     */
    private static int Hue_2_RGB(int v1, int v2, int vH) {//H =h/65535

        if (vH < 0) vH += 1*base;
        if (vH >1*base) vH -= 1*base;
        if (6 * vH < 1*base) return v1 + 6 * (v2 - v1) * vH/base;
        if (2 * vH < 1*base) return v2;
        if (3 * vH < 2*base) return v1 + 6 * (v2 - v1) *(2*base/3-vH)/base;
        return v1;
    }


    /**
     * Maps hue 0..65535 onto 0..360 degrees and saturation onto 0..1, and asks Android for an HSV
     * colour at value 1.0, so the result is always at full brightness.
     */
    public static int hsl2Color(int hue,int saturation,int lightness){
        float h = (float) (hue/65535.0*360);
        float s = (float) (saturation/65535.0);
        float v = 1.0F;
        float[] hsv = {h,s,v};
        return Color.HSVToColor(hsv);
    }

    /**
     * Same steps as get_rgb but in doubles, with alpha 255. The example inputs given for get_rgb
     * produce 0.999985 for red, which becomes 254 because the int cast truncates.
     */
    public static int double_get_rgb(int hue,int saturation,int lightness){
        double H=(hue&0xFFFF)/65535.0;//0-65535
        double S=(saturation&0xFFFF)/65535.0;//0-65535 饱和度
        double L=(lightness&0xFFFF)/65535.0;//0-65535 亮度

        double R,G,B;
        if(S==0){
            R=L;
            G=L;
            B=L;
        }else{
            double var_1;
            if(L<0.5){
                var_1=L*(1+S);
            }else{
                var_1=L+S-L*S;
            }

            double var_2=2*L-var_1;
            R=double_Hue_2_RGB(var_2,var_1,H+(1.0/3.0));
            G=double_Hue_2_RGB(var_2,var_1,H);
            B=double_Hue_2_RGB(var_2,var_1,H-(1.0/3.0));
        }
        int tempR = (int)(R*255);
        int tempG = (int)(G*255);
        int tempB = (int)(B*255);
        Log.e("double_get_rgb","RGB:"+tempR+" "+tempG+" "+tempB);
        return Color.argb(255, tempR, tempG, tempB);
    }

    private static double double_Hue_2_RGB(double v1,double v2,double vH){//H =h/65535

        if (vH<0)
        {
            vH+=1;
        }
        if (vH>1)
        {
            vH-=1;
        }
        if ((6*vH)<1 )
        {
            return (v1+(v2-v1)*6*vH);
        }
        if ((2*vH)<1 )
        {
            return (v2);
        }
        if ((3*vH)<2)
        {
            return (v1+(v2-v1)*(2.0/3.0-vH)*6);
        }
        return (v1);


    }

    public void char2Byte(){

    }




}
