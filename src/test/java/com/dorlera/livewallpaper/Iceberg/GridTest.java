/*
 * Checks Grid through the buffers its draw passes to RecordingGL: vertex reads one vertex back
 * from the last glVertexPointer call, and the index test reads the triangle list drawn for a 3 by
 * 2 grid.
 */
package com.dorlera.livewallpaper.Iceberg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.junit.Test;

public class GridTest {
    private final RecordingGL mGL = new RecordingGL();

    /**
     * Vertex number index is j * across + i, and its x, y, z start at index * 3.
     */
    private float[] vertex(Grid grid, int index) {
        grid.draw(mGL.gl, true, false);
        FloatBuffer vertices = (FloatBuffer) mGL.last("glVertexPointer")[3];
        return new float[] { vertices.get(index * 3), vertices.get(index * 3 + 1),
                vertices.get(index * 3 + 2) };
    }

    @Test
    public void setVertexsChangesOnlyTheCoordinatesWhoseFlagIsFalse() {
        Grid grid = new Grid(2, 2, false);
        grid.set(1, 1, 1f, 2f, 3f, 0.5f, 0.5f, null);
        grid.setVertexs(1, 1, true, 10f, false, 20f, true, 30f);
        // In a 2 by 2 grid, vertex (1, 1) is number 1 * 2 + 1 = 3.
        assertArrayEquals(new float[] { 1f, 20f, 3f }, vertex(grid, 3), 0f);
        grid.setVertexs(1, 1, false, 10f, true, 0f, false, 30f);
        assertArrayEquals(new float[] { 10f, 20f, 30f }, vertex(grid, 3), 0f);
    }

    @Test
    public void drawsEachQuadAsTwoTrianglesOfItsOwnCorners() {
        Grid grid = new Grid(3, 2, false);
        grid.draw(mGL.gl, true, false);
        Object[] draw = mGL.last("glDrawElements");
        // (3 - 1) * (2 - 1) quads with 6 indices each give 12.
        assertEquals(12, draw[1]);
        ShortBuffer indices = (ShortBuffer) draw[3];
        short[] drawn = new short[12];
        // Reads through a duplicate so the position of the grid's own buffer stays at 0.
        indices.duplicate().get(drawn);
        // Vertex (i, j) is number j * 3 + i: the quads are 0, 1, 3, 4 and 1, 2, 4, 5.
        assertArrayEquals(new short[] { 0, 1, 3, 1, 4, 3, 1, 2, 4, 2, 5, 4 }, drawn);
    }
}
