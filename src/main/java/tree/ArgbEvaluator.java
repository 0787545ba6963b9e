/*
 * Interpolates between two colours packed as ARGB ints, for use as an animator's TypeEvaluator.
 * Alpha is blended linearly. Red, green and blue are raised to the power 2.2, blended, raised to
 * 1/2.2 and scaled back to 0 to 255, and then all four channels are repacked.
 */
package tree;

import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {

    /**
     * Shared instance returned by getInstance. evaluate keeps no state in fields, so one object
     * can serve every caller.
     */
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        // colours are blended in linear space: decode with gamma, interpolate, encode again
        int startInt = (int)startValue;
        // Each channel is shifted down to its byte, masked with 0xFF and divided by 255, giving
        // 0.0 to 1.0. The casts to int require both values to be Integers.
        float aStartFloat = ((startInt >> 24) & 0xFF) / 255.0f;

        int endInt = (int)endValue;

        float rStartFloat = ((startInt >> 16) & 0xFF) / 255.0f;
        float gStartFloat = ((startInt >>  8) & 0xFF) / 255.0f;
        float bStartFloat = ( startInt        & 0xFF) / 255.0f;

        float aEndFloat = ((endInt >> 24) & 0xFF) / 255.0f;
        float rEndFloat = ((endInt >> 16) & 0xFF) / 255.0f;
        float gEndFloat = ((endInt >>  8) & 0xFF) / 255.0f;
        float bEndFloat = ( endInt        & 0xFF) / 255.0f;

        final double gammaVal = 2.2;

        rStartFloat = (float)Math.pow(rStartFloat, gammaVal);
        gStartFloat = (float)Math.pow(gStartFloat, gammaVal);
        bStartFloat = (float)Math.pow(bStartFloat, gammaVal);

        rEndFloat = (float)Math.pow(rEndFloat, gammaVal);
        gEndFloat = (float)Math.pow(gEndFloat, gammaVal);
        bEndFloat = (float)Math.pow(bEndFloat, gammaVal);

        // Alpha skips the gamma step. Going from 0x00 to 0xFF at fraction 0.5 gives 0.5, which
        // rounds to 128.
        float aValue = (aEndFloat - aStartFloat) * fraction + aStartFloat;

        // Example for red going from 0 to 255 at fraction 0.5: the linear values 0 and 1 blend to
        // 0.5. 0.5^(1/2.2) is about 0.730, and times 255 that gives about 186, brighter than the
        // 128 of a plain blend.
        rStartFloat = (float)Math.pow(
                (rEndFloat - rStartFloat) * fraction + rStartFloat, 1.0 / gammaVal) * 255.0f;

        gStartFloat = (float)Math.pow(
                (gEndFloat - gStartFloat) * fraction + gStartFloat, 1.0 / gammaVal) * 255.0f;

        bStartFloat = (float)Math.pow(
                (bEndFloat - bStartFloat) * fraction + bStartFloat, 1.0 / gammaVal) * 255.0f;

        int aValueRound         = Math.round(aValue * 255.0f);
        int rValueRound         = Math.round(rStartFloat) << 16;
        int gValueRound         = Math.round(gStartFloat) << 8;
        int bValueRound         = Math.round(bStartFloat);

        // An alpha of 128 or more sets the top bit, so the packed result is then a negative int.
        return aValueRound << 24 | rValueRound | gValueRound |
                bValueRound;
    }
}
