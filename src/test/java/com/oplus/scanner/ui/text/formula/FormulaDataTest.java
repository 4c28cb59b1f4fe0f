package com.oplus.scanner.ui.text.formula;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormulaDataTest {

    @Test
    public void aFormulaComesBackWholeFromSerialization() throws Exception {
        FormulaData formula = new FormulaData(new RectF(10f, 20f, 310f, 80f), 0.9f, "x^2+y^2=r^2");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(formula);
        }
        Object back;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            back = in.readObject();
        }

        assertEquals(formula, back);
    }
}
