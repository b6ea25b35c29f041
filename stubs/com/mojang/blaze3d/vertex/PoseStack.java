// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.PoseStack: the transform stack (translation is applied to GUI draws).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>(); // {tx, ty, tz}

    public PoseStack() {
        stack.push(new double[3]);
    }

    public void m_85836_() { stack.push(stack.peek().clone()); }           // pushPose
    public void m_85849_() { if (stack.size() > 1) stack.pop(); }          // popPose
    public void m_252880_(float x, float y, float z) { m_85837_(x, y, z); } // translate
    public void m_85837_(double x, double y, double z) {                   // translate
        double[] top = stack.peek();
        top[0] += x; top[1] += y; top[2] += z;
    }
    /** mulPose: the stand-in does not rotate what is drawn. */
    public void m_252781_(Quaternionf rotation) { }

    /** Host: the current translation. */
    public double x() { return stack.peek()[0]; }
    public double y() { return stack.peek()[1]; }
}
