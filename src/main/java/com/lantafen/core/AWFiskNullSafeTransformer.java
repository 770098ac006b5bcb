/*
 * Patches HeroRenderProp while it loads: the lambda named by LAMBDA_NAME and LAMBDA_DESC gets its
 * body replaced by a call to safeCondition, which returns false instead of failing. The nested
 * ClassFile editor works on raw class bytes. It parses the constant pool, appends a method
 * reference to safeCondition, and then rewrites the matching Code attribute. addMethodRef must run
 * before replaceMethodCode, because the new bytecode uses the index it returns and the re-parsed
 * pool supplies the offsets.
 */
package com.lantafen.core;

import com.fiskmods.heroes.pack.accessor.entity.JSEntity;

import java.util.function.Function;

import net.minecraft.entity.Entity;
import net.minecraft.launchwrapper.IClassTransformer;

public class AWFiskNullSafeTransformer implements IClassTransformer
{
    private static final String TARGET = "com.fiskmods.heroes.client.render.hero.property.HeroRenderProp";
    private static final String TARGET_INTERNAL = "com/fiskmods/heroes/client/render/hero/property/HeroRenderProp";
    private static final String LAMBDA_NAME = "lambda$setCondition$0";
    /**
     * Descriptor: a Function and an Entity in, boolean out. safeCondition has exactly this
     * signature, so the replacement call passes the lambda's arguments straight through.
     */
    private static final String LAMBDA_DESC = "(Ljava/util/function/Function;Lnet/minecraft/entity/Entity;)Z";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass)
    {
        if (basicClass == null)
        {
            return null;
        }

        // The class is matched under either its loaded name or its transformed name.
        if (!TARGET.equals(name) && !TARGET.equals(transformedName))
        {
            return basicClass;
        }

        try
        {
            return patchHeroRenderProp(basicClass);
        }
        catch (Throwable t)
        {
            // A failure while parsing or rewriting leaves the class loading unpatched.
            return basicClass;
        }
    }

    /**
     * Returns false for a null condition or entity, for a result other than Boolean.TRUE (null,
     * FALSE or a non-Boolean object), and for any Throwable from wrapping or applying. The
     * condition receives the entity wrapped by JSEntity.wrap, not the raw entity.
     */
    public static boolean safeCondition(Function condition, Entity entity)
    {
        try
        {
            if (condition == null || entity == null)
            {
                return false;
            }

            Object value = condition.apply(JSEntity.wrap(entity));
            return Boolean.TRUE.equals(value);
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    private static byte[] patchHeroRenderProp(byte[] classBytes) throws Exception
    {
        ClassFile file = new ClassFile(classBytes);
        // Returns the pool index of the new Methodref, which becomes the invokestatic operand.
        int safeRef = file.addMethodRef("com/lantafen/core/AWFiskNullSafeTransformer", "safeCondition", LAMBDA_DESC);

        // Straight-line body: push locals 0 and 1, call safeCondition and return its int result.
        // The two bytes after invokestatic are the Methodref index, high byte first, so index 300
        // is written as 1, 44.
        byte[] code = new byte[]{
                42, // aload_0
                43, // aload_1
                (byte) 184, // invokestatic
                (byte) (safeRef >>> 8), (byte) safeRef,
                (byte) 172 // ireturn
        };

        // maxStack 2 holds the two pushed references, and maxLocals 2 holds the two parameters in
        // locals 0 and 1. The body has no branches, so it needs no stack map frames.
        return file.replaceMethodCode(LAMBDA_NAME, LAMBDA_DESC, 2, 2, code);
    }

    /**
     * Holds the class bytes in b. cp stores Utf8 entries as String, and Class, String, member-ref,
     * NameAndType and InvokeDynamic entries as int arrays of tag plus indices. Other entries stay
     * null. cpEnd is the offset just past the pool, where access_flags begin.
     */
    private static final class ClassFile
    {
        byte[] b;
        Object[] cp;
        int cpCount;
        int cpEnd;

        ClassFile(byte[] bytes) throws Exception
        {
            b = bytes;
            parseCp();
        }

        int u1(int o)
        {
            return b[o] & 255;
        }

        /**
         * Reads big-endian, as the class-file format requires. The & 255 stops negative bytes from
         * sign-extending, so byte 0xFF reads as 255.
         */
        int u2(int o)
        {
            return ((b[o] & 255) << 8) | (b[o + 1] & 255);
        }

        int u4(int o)
        {
            return (u2(o) << 16) | u2(o + 2);
        }

        /**
         * Writes the low 16 bits of v, high byte first; any higher bits are dropped.
         */
        void put2(byte[] out, int o, int v)
        {
            out[o] = (byte) (v >>> 8);
            out[o + 1] = (byte) v;
        }

        void put4(byte[] out, int o, int v)
        {
            put2(out, o, v >>> 16);
            put2(out, o + 2, v);
        }

        void parseCp() throws Exception
        {
            // constant_pool_count sits at offset 8, after the magic number and the two version
            // fields. Valid indices run from 1 to count minus 1, and entries start at offset 10.
            cpCount = u2(8);
            cp = new Object[cpCount + 64];
            int p = 10;
            for (int i = 1; i < cpCount; i++)
            {
                int tag = u1(p++);
                switch (tag)
                {
                    // Utf8: a two-byte length, then that many bytes.
                    case 1:
                    {
                        int len = u2(p);
                        p += 2;
                        cp[i] = new String(b, p, len, "UTF-8");
                        p += len;
                        break;
                    }
                    case 7:
                    case 8:
                        cp[i] = new int[]{tag, u2(p)};
                        p += 2;
                        break;
                    // MethodType, MethodHandle, Integer and Float entries are skipped by their
                    // size and not stored.
                    case 16:
                        p += 2;
                        break;
                    case 15:
                        p += 3;
                        break;
                    case 3:
                    case 4:
                        p += 4;
                        break;
                    // Fieldref, Methodref, InterfaceMethodref, NameAndType and InvokeDynamic each
                    // carry two u2 indices.
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 18:
                        cp[i] = new int[]{tag, u2(p), u2(p + 2)};
                        p += 4;
                        break;
                    case 5:
                    case 6:
                        p += 8;
                        // Long and Double use two pool slots, so the index skips an extra one.
                        i++;
                        break;
                    default:
                        // Any other tag throws, and transform then returns the class unpatched.
                        throw new RuntimeException("bad cp tag " + tag);
                }
            }
            cpEnd = p;
        }

        /**
         * Returns the lowest index whose Utf8 text equals s, or -1. Only Utf8 entries are stored
         * as String, so other kinds never match.
         */
        int utf(String s)
        {
            for (int i = 1; i < cpCount; i++)
            {
                if (s.equals(cp[i]))
                {
                    return i;
                }
            }
            return -1;
        }

        int addMethodRef(String cls, String name, String desc) throws Exception
        {
            // The new entries take indices cpCount to cpCount+5: class name, Class, method name,
            // descriptor, NameAndType, Methodref. With a count of 100 they fill 100 to 105, the
            // count becomes 106 and the method returns 105.
            byte[] entries = concat(
                    utf8(cls),
                    clazz(cpCount),
                    utf8(name),
                    utf8(desc),
                    nameType(cpCount + 2, cpCount + 3),
                    methodRef(cpCount + 1, cpCount + 4));

            byte[] out = new byte[b.length + entries.length];
            int oldCpCount = cpCount;
            // Copies the header, rewrites the count and copies the old entries. The new entries go
            // in at cpEnd, and everything after the pool moves later by entries.length.
            System.arraycopy(b, 0, out, 0, 8);
            put2(out, 8, cpCount + 6);
            System.arraycopy(b, 10, out, 10, cpEnd - 10);
            System.arraycopy(entries, 0, out, cpEnd, entries.length);
            System.arraycopy(b, cpEnd, out, cpEnd + entries.length, b.length - cpEnd);
            b = out;
            // Re-parsing updates cpCount and cpEnd, which replaceMethodCode relies on.
            parseCp();
            return oldCpCount + 5;
        }

        byte[] replaceMethodCode(String methodName, String methodDesc, int maxStack, int maxLocals, byte[] code) throws Exception
        {
            int mName = utf(methodName);
            int mDesc = utf(methodDesc);
            int codeName = utf("Code");
            int p = cpEnd;

            // Skips access_flags, this_class and super_class (2 bytes each), then the interface
            // index list.
            p += 6;
            int interfacesCount = u2(p);
            p += 2 + interfacesCount * 2;

            int fieldsCount = u2(p);
            p += 2;
            for (int i = 0; i < fieldsCount; i++)
            {
                p = skipMember(p);
            }

            int methodsCount = u2(p);
            p += 2;
            for (int i = 0; i < methodsCount; i++)
            {
                int start = p;
                p += 2;
                int name = u2(p);
                p += 2;
                int desc = u2(p);
                p += 2;
                int attrCount = u2(p);
                p += 2;

                for (int j = 0; j < attrCount; j++)
                {
                    int attrStart = p;
                    int attrName = u2(p);
                    int attrLen = u4(p + 2);
                    int dataStart = p + 6;

                    // Only the Code attribute of the method whose name and descriptor indices both
                    // match is replaced. Every other attribute is stepped over by its length.
                    if (name == mName && desc == mDesc && attrName == codeName)
                    {
                        // The new Code body is max_stack, max_locals, a 4-byte code_length, the
                        // code, then zero exception entries and zero nested attributes. That is 12
                        // bytes plus the code, so 18 for the 6-byte body.
                        byte[] newAttr = new byte[8 + code.length + 2 + 2];
                        put2(newAttr, 0, maxStack);
                        put2(newAttr, 2, maxLocals);
                        put4(newAttr, 4, code.length);
                        System.arraycopy(code, 0, newAttr, 8, code.length);
                        put2(newAttr, 8 + code.length, 0); // exception table length
                        put2(newAttr, 10 + code.length, 0); // code attributes count

                        // Keeps everything up to and including the attribute's name index, writes
                        // the new length and body, then appends whatever followed the old
                        // attribute. The old exception table and nested attributes go with the old
                        // body.
                        byte[] out = new byte[b.length - attrLen + newAttr.length];
                        System.arraycopy(b, 0, out, 0, attrStart + 2);
                        put4(out, attrStart + 2, newAttr.length);
                        System.arraycopy(newAttr, 0, out, attrStart + 6, newAttr.length);
                        int after = dataStart + attrLen;
                        System.arraycopy(b, after, out, attrStart + 6 + newAttr.length, b.length - after);
                        return out;
                    }

                    p = dataStart + attrLen;
                }
            }

            // No match: the returned bytes still carry the added pool entries.
            return b;
        }

        /**
         * A field or method entry has 6 bytes of flags, name and descriptor, then attributes that
         * each take 6 header bytes plus their u4 length.
         */
        int skipMember(int p)
        {
            p += 6;
            int attrCount = u2(p);
            p += 2;
            for (int i = 0; i < attrCount; i++)
            {
                p += 6 + u4(p + 2);
            }
            return p;
        }

        static byte[] concat(byte[]... parts)
        {
            int len = 0;
            for (byte[] part : parts)
            {
                len += part.length;
            }

            byte[] out = new byte[len];
            int p = 0;
            for (byte[] part : parts)
            {
                System.arraycopy(part, 0, out, p, part.length);
                p += part.length;
            }
            return out;
        }

        /**
         * Builds a Utf8 entry: tag 1, big-endian length, then the bytes of s.
         */
        static byte[] utf8(String s) throws Exception
        {
            byte[] x = s.getBytes("UTF-8");
            byte[] out = new byte[x.length + 3];
            out[0] = 1;
            out[1] = (byte) (x.length >>> 8);
            out[2] = (byte) x.length;
            System.arraycopy(x, 0, out, 3, x.length);
            return out;
        }

        /**
         * Builds pool entries: Class (tag 7) takes a name index, NameAndType (12) a name and a
         * descriptor index, and Methodref (10) a class and a NameAndType index.
         */
        static byte[] clazz(int nameIndex)
        {
            return new byte[]{7, (byte) (nameIndex >>> 8), (byte) nameIndex};
        }

        static byte[] nameType(int name, int desc)
        {
            return new byte[]{12, (byte) (name >>> 8), (byte) name, (byte) (desc >>> 8), (byte) desc};
        }

        static byte[] methodRef(int cls, int nameType)
        {
            return new byte[]{10, (byte) (cls >>> 8), (byte) cls, (byte) (nameType >>> 8), (byte) nameType};
        }
    }
}
