// Stand-in for Mojang's com.mojang.blaze3d.matrix.MatrixStack (rendering draws nothing; no members needed).
package com.mojang.blaze3d.matrix;

public class MatrixStack {
}
